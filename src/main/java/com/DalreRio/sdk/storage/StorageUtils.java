/*
 * Saves and loads per-role game data held at remote URLs. saveData turns the text into bytes with
 * LZ4Utils, encrypts them with RC4, appends a 4-byte little-endian CRC32 of the ciphertext and
 * sends the result to a cached put URL. loadData fetches the bytes from a cached get URL, checks
 * the trailing CRC32, then decrypts and decompresses. Both URLs are cached in SpUtil under
 * "put_url,<uid>,<roleId>" and "get_url,<uid>,<roleId>" as the URL, the "FLOW!APP@#" separator and
 * an expiry time. When the cached value is missing or expired, getStorageUrl refreshes both
 * entries and the method calls itself again. Results reach the caller through
 * DalrerioSdkCallback.onFinished as a status code plus a JSON object.
 */
package com.DalreRio.sdk.storage;

import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.commom.LZ4Utils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.RC4;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.login.manager.SwitchAccountManager;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class StorageUtils {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static StorageUtils instance = new StorageUtils();
    /**
     * Prefix for every log line written by this class.
     */
    private static String TAG = "[StorageUtils]";
    /**
     * Holds 3 * 1024 * 1024 = 3,145,728.
     */
    private static long size = 1024 * 1024 * 3;
    /**
     * saveData encrypts with this key and loadData decrypts with it, so data saved under one key
     * cannot be read back under another.
     */
    private static String rc4Key = "YOUR_RC4_KEY";

    /**
     * Reads four bytes from offset s as a little-endian int, with the lowest byte first; this is
     * the inverse of intToBytes. For example, {0x78, 0x56, 0x34, 0x12} gives 0x12345678. It throws
     * if fewer than four bytes follow s.
     */
    public static int bytesToInt(byte[] b, int s) {
        return b[s + 0] & 0xff | (b[s + 1] & 0xff) << 8 | (b[s + 2] & 0xff) << 16 | (b[s + 3] & 0xff) << 24;
    }

    /**
     * Concatenates the two arrays into a new one. Lengths 3 and 4 give 7 bytes, with bt2 starting
     * at index 3.
     */
    public byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Casting to int keeps the low 32 bits of the CRC value. This lets it round-trip through
     * intToBytes and bytesToInt and still compare equal in loadData.
     */
    private int getCrc32(byte[] bt) {
        CRC32 crc = new CRC32();
        crc.reset();
        crc.update(bt, 0, bt.length);
        return (int) crc.getValue();
    }

    /**
     * Returns the single shared instance; the instance methods read nothing but static fields.
     */
    public static StorageUtils getInstance() {
        return instance;
    }

    /**
     * Reads test/test2.txt under the app's external files directory and returns its bytes, or null
     * when the file does not exist.
     */
    public static byte[] inputReaderStream() throws Exception {

        String rootDir = DalrerioApplication.getApp().getExternalFilesDir("")
                .getAbsolutePath() + File.separator + "test" + File.separator;

        File file = new File(rootDir + "test2.txt");
        if (file.exists()) {
            FileInputStream inputStream = new FileInputStream(file);
            return toByteArray(inputStream);
        }
        return null;
    }

    /**
     * Writes value as four little-endian bytes, so that bytesToInt(intToBytes(v), 0) == v. For
     * example, 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) (value >>> 24);
        src[2] = (byte) (value >> 16);
        src[1] = (byte) (value >> 8);
        src[0] = (byte) value;
        return src;
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read returns -1. The caller keeps
     * ownership of the stream, which is not closed here.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int num;
        while (-1 != (num = inputStream.read(bytes))) {
            byteArrayOutputStream.write(bytes, 0, num);
        }
        return byteArrayOutputStream.toByteArray();
    }


    //写文件
    private void writeFile(byte[] bt) {
        // Writes bt to test/test.txt under the app's external files directory and creates the
        // directory first if needed. Any error is swallowed silently.
        String rootDir = DalrerioApplication.getApp().getExternalFilesDir("")
                .getAbsolutePath() + File.separator + "test" + File.separator;
        try {

            File f = new File(rootDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            File destFile = new File(rootDir, "test.txt");
            LogUtil.d(TAG + destFile.exists());
            // delSDCardFile removes only an empty file. A non-empty file stays, but the
            // FileOutputStream below opens without append, so its old content is replaced anyway.
            if (destFile.exists()) {
                LogUtil.d(TAG + destFile.getAbsolutePath());
                delSDCardFile(destFile);
            }

            OutputStream os = new FileOutputStream(rootDir + "test.txt");
            InputStream is = new ByteArrayInputStream(bt);
            byte[] readfile = new byte[1024];
            int len = 0;
            while ((len = is.read(readfile)) != -1) {
                os.write(readfile, 0, len);
            }
            is.close();
            os.close();
        } catch (Throwable e) {
        }
    }


    /**
     * Returns a copy of length bytes starting at off. It throws when off + length is past the end
     * of b or when length is negative.
     */
    public byte[] subByte(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    /**
     * 删除SD卡中的文件，仅当文件为空时删除
     *
     * @param file 文件
     * @return 返回值 true or false
     */
    public boolean delSDCardFile(File file) {
        // Returns true only when the file existed, had length 0 and File.delete succeeded. A
        // missing file, a non-empty file or an exception all give false.
        if (!file.exists()) {
            LogUtil.d(TAG + "delSDCard," + file + " not exists");
            return false;
        }
        try {
            long length = file.length();
            boolean delType = false;
            if (length == 0L) {
                delType = file.delete();
                LogUtil.d(TAG + "delSDCard,delType:" + delType);
                return delType;
            }
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG+"-delSDCardFile",e);
        }
        return false;
    }


    /**
     * Decides whether the cached "url" + "FLOW!APP@#" + "expire" string must be fetched again. An
     * empty or null value always needs a new fetch.
     */
    public boolean isReGetPutUrl(String spDataMessage) {
        if (TextUtils.isEmpty(spDataMessage)) {
            return true;
        }
        // The separator contains no regex metacharacters, so split matches it literally. A value
        // without the separator, or with a non-numeric expiry, throws here; the exception reaches
        // the caller's catch block.
        String s = spDataMessage.split("FLOW!APP@#")[1];

        long expire = Long.parseLong(s);

        //过期重新取
        long nowTime = TimeUtil.unixTime();
        // The comparison is strict: an expiry of 1000 with a current time of 1001 gives true,
        // while a current time of 1000 still counts as valid.
        return expire < nowTime;
    }

    public void loadData(String gameRoleId, final DalrerioSdkCallback callback) {

        // An unbound account stops here with ret 2 and never reaches the network.
        boolean isBinding = SwitchAccountManager.getInstance().isBinding();
        try {
            if (!isBinding) {
                JSONObject json = new JSONObject();
                json.put("ret", 2);
                json.put("msg", "need to bind");
                callback.onFinished(0, json);
                return;
            }

            // Both keys hold the current login uid and the role id, so each account and role pair
            // has its own cached URLs.
            String putKey = "put_url," + SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_uid", "login_uid")
                    + "," + gameRoleId;
            String key = "get_url," + SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_uid", "login_uid")
                    + "," + gameRoleId;
            // loadData checks the expiry on the get entry and saveData checks the put entry. Both
            // are written together with the same expiry.
            String s = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), key, key);
            if (isReGetPutUrl(s)) {
                // getStorageUrl's response must contain ret 1 and a content object with get_url,
                // put_url and expire.
                SdkApi.getInstance().getStorageUrl(gameRoleId, new OkHttpInterface.CallBack() {
                    @Override
                    public void onFailure(int code, Call call, String message) {
                        callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                    }

                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        if (data == null) {
                            LogUtil.e(TAG + "_getStorageUrl",new Throwable("请求put_url 返回data为null,response:" + response.toString()));
                            callback.onFinished(0, MyCommon.failCallback("load data fail"));
                            return;
                        }
                        String message = String.valueOf(data);
                        try {
                            JSONObject jsonObject = new JSONObject(message);

                            int ret = jsonObject.optInt("ret");

                            String msg = jsonObject.optString("msg");

                            if (ret != 1) {
                                LogUtil.e(TAG+"读档失败ret为0",new Throwable(msg));
                                callback.onFinished(0, MyCommon.failCallback(msg));
                                return;
                            }
                            // After the ret != 1 return above, this branch is always taken.
                            if (ret == 1) { //认证正常
                                JSONObject content = jsonObject.optJSONObject("content");
                                if (content == null) {
                                    LogUtil.e(TAG + "读档失败content为null",new Throwable(message));

                                    callback.onFinished(0, MyCommon.failCallback("load data fail"));
                                    return;
                                }
                                String get_url = content.optString("get_url");
                                String put_url = content.optString("put_url");
                                String expire = content.optString("expire");

                                // Both URLs are cached together so that a later saveData can reuse
                                // this fetch.
                                SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), putKey, putKey, put_url + "FLOW!APP@#" + expire);
                                SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), key, key, get_url + "FLOW!APP@#" + expire);

                                // Calls loadData again so that it now finds the fresh cache and
                                // takes the download branch. If the server's expiry is already in
                                // the past, the URLs are fetched again.
                                loadData( gameRoleId, callback);
                            }
                        } catch (Throwable e) {
                            LogUtil.printErrMsg(TAG+"-loadData",e);
                            callback.onFinished(0, MyCommon.failCallback("load data fail"));
                        }
                    }
                });
            } else { //执行
                // The part before the separator is the download URL.
                String get_url = s.split("FLOW!APP@#")[0];

                LogUtil.d(TAG + "getUrl:" + get_url);
                SdkApi.getInstance().testGet(get_url, new OkHttpInterface.CallBack() {
                    @Override
                    public void onFailure(int code, Call call, String message) {
                        // A 404 means nothing has been saved yet. It is reported as ret 1 with an
                        // empty data string, but with status code 0.
                        if (code == 404) { //null
                            try {
                                JSONObject json = new JSONObject();
                                json.put("ret", 1);
                                json.put("msg", "success");
                                json.put("data", "");
                                callback.onFinished(0, json);
                            }catch (Throwable e){
                                LogUtil.printErrMsg(TAG+"-loadData",e);
                            }
                        } else {
                            LogUtil.e(TAG+"读档失败404",new Throwable("返回404, msg:"+message));
                            callback.onFinished(0, MyCommon.failCallback("load data fail msg:"+message));
                        }
                    }

                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        JSONObject jsonObject = new JSONObject();
                        // A missing or empty body is also treated as no save, here with status
                        // code 1 and an empty JSON object as data.
                        if (data == null) {
                            try {
                                jsonObject.put("ret", 1);
                                jsonObject.put("msg", "success");
                                jsonObject.put("data", new JSONObject());
                                callback.onFinished(1, jsonObject);
                                return;
                            } catch (Throwable e) {
                                LogUtil.printErrMsg(TAG+"-loadData",e);
                                return;
                            }
                        }
                        byte[] dataBytes = (byte[]) data;
                        int length = dataBytes.length;
                        if (length <= 0) {
                            try {
                                jsonObject.put("ret", 1);
                                jsonObject.put("msg", "success");
                                jsonObject.put("data", new JSONObject());
                                callback.onFinished(1, jsonObject);
                                return;
                            } catch (Throwable e) {
                                LogUtil.printErrMsg(TAG+"-loadData",e);
                                return;
                            }
                        }
                        // The last four bytes are the CRC32 that saveData appended, in
                        // little-endian order. A body of 1 to 3 bytes makes arraycopy throw here.
                        byte[] crc32byte = new byte[4];
                        System.arraycopy(dataBytes, length - 4, crc32byte, 0, 4);
                        int crc32input = StorageUtils.bytesToInt(crc32byte, 0); //数据末尾的校验值

                        byte[] en = new byte[length - 4];
                        System.arraycopy(dataBytes, 0, en, 0, length - 4);
                        // The checksum covers the encrypted bytes, matching saveData, which
                        // computes it after RC4 encryption.
                        int crc32 = StorageUtils.this.getCrc32(en);  //实际算的

                        // Decryption runs before the check, but its result is used only when the
                        // checksums match.
                        byte[] enRc4 = RC4.RC4Base(en, StorageUtils.rc4Key);
                        if (crc32 == crc32input) {

                            // An empty decompression result is reported as ret 0 with that empty
                            // string as msg.
                            String deCodeResult = LZ4Utils.getInstance().lz4Decompressor(enRc4);

                            try {
                                if (TextUtils.isEmpty(deCodeResult)) {
                                    jsonObject.put("ret", 0);
                                    jsonObject.put("msg", deCodeResult);
                                    callback.onFinished(0, jsonObject);
                                    return;
                                }
                                LogUtil.d(TAG+"deCodeResult:"+deCodeResult);
                                jsonObject.put("ret", 1);
                                jsonObject.put("msg", "success");
                                jsonObject.put("data", deCodeResult);
                                callback.onFinished(1, jsonObject);

                            } catch (Throwable e) {
                                LogUtil.printErrMsg(TAG+"-loadData",e);
                            }

                        } else {
                            // A checksum mismatch is logged with the login uid, and the caller
                            // gets a generic failure.
                            LogUtil.e(TAG+"crc32不一致",new Throwable("crc32不一致uid:"+ SpUtil.getInstance().getSpData(DalrerioApplication.getApp(),"login_uid","login_uid")));
                            callback.onFinished(0, MyCommon.failCallback("load data fail"));
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Exceptions caught here, such as a bad cached value in isReGetPutUrl, are only
            // logged; callback is not invoked.
            LogUtil.printErrMsg(TAG+"-loadData",e);
        }
    }


    public void saveData(String gameRoleId, String data,DalrerioSdkCallback callback) {

        try {
            boolean isBinding = SwitchAccountManager.getInstance().isBinding();
            if (!isBinding) {
                JSONObject json = new JSONObject();
                json.put("ret", 2);
                json.put("msg", "need to bind");
                callback.onFinished(0, json);
                return;
            }
            String putKey = "put_url," + SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_uid", "login_uid")
                    + "," + gameRoleId;
            String getKey = "get_url," + SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_uid", "login_uid")
                    + "," + gameRoleId;
            // Uses the put entry's expiry to decide whether the URLs must be fetched again.
            String s = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), putKey, putKey);
            // Inside the anonymous callback, the parameter named data shadows this method's data.
            // Without this copy, the recursive saveData call could not reach the original text.
            final String saveText = data;
            if (isReGetPutUrl(s)) {
                SdkApi.getInstance().getStorageUrl(gameRoleId, new OkHttpInterface.CallBack() {
                    @Override
                    public void onFailure(int code, Call call, String message) {
                        callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                    }

                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        if (data == null) {
                            LogUtil.e(TAG + "_getStorageUrl",new Throwable("请求put_url 返回data为null,response:" + response.toString()));
                            callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                            return;
                        }
                        String message = String.valueOf(data);
                        try {
                            JSONObject jsonObject = new JSONObject(message);

                            int ret = jsonObject.optInt("ret");

                            String msg = jsonObject.optString("msg");

                            if (ret != 1) {
                                LogUtil.e(TAG +"存档ret为0",new Throwable(msg));

                                callback.onFinished(0, MyCommon.failCallback(msg));
                                return;
                            }

                            if (ret == 1) { //认证正常

                                JSONObject content = jsonObject.optJSONObject("content");

                                if (content == null) {
                                    LogUtil.e(TAG+"存档content为null",new Throwable(message));
                                    callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                                    return;
                                }

                                String get_url = content.optString("get_url");
                                String put_url = content.optString("put_url");
                                String expire = content.optString("expire");

                                SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), putKey, putKey, put_url + "FLOW!APP@#" + expire);
                                SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), getKey, getKey, get_url + "FLOW!APP@#" + expire);

                                // Calls saveData again with the cached URLs, which now leads to
                                // the upload branch, unless the returned expiry has already
                                // passed.
                                saveData(gameRoleId, saveText,callback);
                            }
                        } catch (Throwable e) {
                            LogUtil.printErrMsg(TAG+"-saveData",e);
                            callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                        }
                    }
                });
            } else { //执行
                // The part before the separator is the upload URL.
                String put_url = s.split("FLOW!APP@#")[0];

                // The steps run in the reverse order of loadData: compress, encrypt, then checksum
                // the ciphertext.
                byte[] lz4Data = LZ4Utils.getInstance().lz4CompressorData(data);

                byte[] encodesrc = RC4.RC4Base(lz4Data, StorageUtils.rc4Key);

                int crc32 = getCrc32(encodesrc);

                byte[] crc32bytes = intToBytes(crc32);

                bytesToInt(crc32bytes, 0);

                //加密数据末尾追加4字节crc32
                byte[] bytesall = byteMerger(encodesrc, crc32bytes);

                // Any response delivered to onSuccess is reported as ret 1, whatever the code
                // value is.
                SdkApi.getInstance().testPut(bytesall, put_url, new OkHttpInterface.CallBack() {
                    @Override
                    public void onFailure(int code, Call call, String message) {
                        LogUtil.e("put_data_fail_message",new Throwable(call.toString()));
                        callback.onFinished(0, MyCommon.failCallback("put data fail,message:"+message));
                    }

                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        LogUtil.d(TAG+"testPut_onSuccess " + "message:" + data);
                        try{
                            JSONObject json = new JSONObject();
                            json.put("ret", 1);
                            json.put("msg", "success");
                            callback.onFinished(1, json);

                        }catch (Throwable e){

                        }



                    }
                });
            }
        } catch (Throwable e) {
            // An exception here is only logged, and callback receives no result.
            LogUtil.e(TAG+"saveData err",e);
        }
    }
}
