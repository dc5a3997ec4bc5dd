/*
 * Sends asynchronous HTTP GET, form POST and binary PUT requests through one lazily built, shared
 * OkHttp client, enqueuing each call through Firebase Performance's OkHttp wrapper. Each public
 * method builds a Request, gets the shared client, enqueues the call with a new
 * OkHttpClientCallBack and returns the Call, or returns null if any step throws. The callback
 * retries failed requests. For types other than "get" and "img", it also retries responses whose
 * JSON "ret" differs from the expected value, then posts the final result to the main thread.
 * Headers, read timeout, retry count and expected ret come from an OkHttpInfo.
 */
package com.DalreRio.sdk.netword;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.entity.OkHttpInfo;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientInstance {
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();

    /**
     * Built once by getOkHttpClient and reused by every request and retry, so the read timeout
     * passed on the call that builds it applies to all later requests.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Public, static and mutable; getOkHttpClient fills it with fixed entries only when it is
     * empty at the moment the client is first built.
     */
    public static HashMap<String, String> deviceIdMap = new HashMap<>();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * Returns the cached client when one exists, so time matters only on the first call; queryMap
     * is not read by this method.
     */
    private OkHttpClient getOkHttpClient(long time, HashMap<String, String> queryMap) {
        if (mOkHttpClient != null) {
            return mOkHttpClient;
        }
        // Reached only while no client is cached, so once the client exists, clearing the map does
        // not refill it.
        if (deviceIdMap.size() == 0) {
            deviceIdMap.put("5fc7abd75a81fb84", "5fc7abd75a81fb84");
            deviceIdMap.put("dc0ab6c526d98ecd", "dc0ab6c526d98ecd");
            deviceIdMap.put("167a3688daa8ec81", "167a3688daa8ec81");
            deviceIdMap.put("dcd1a29caea47f0c", "dcd1a29caea47f0c");
            deviceIdMap.put("445ac80830e8949b", "445ac80830e8949b");
            deviceIdMap.put("3778d0ff837b3800", "3778d0ff837b3800");
            deviceIdMap.put("8a1c6e2f37f0bf05", "8a1c6e2f37f0bf05");
            deviceIdMap.put("00495dc6614a3019", "00495dc6614a3019");
            deviceIdMap.put("0c0f16a93a94594c", "0c0f16a93a94594c");
        }
        // The TLS setup has to go onto the builder before build(), because the client's settings
        // are fixed once it is built.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        setSSL(builder);
        mOkHttpClient = builder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(time, TimeUnit.SECONDS)
                .build();
        return mOkHttpClient;
    }

    /**
     * Each value goes through String.valueOf, so a null value becomes the text "null"; a null map
     * yields a builder with no headers.
     */
    private Request.Builder addHeaders(HashMap<String, Object> map) {
        Request.Builder builder = new Request.Builder();
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, String.valueOf(map.get(key)));
            }
        }
        return builder;
    }

    /**
     * Sends postData as one query parameter named x, encoded with the one-argument
     * URLEncoder.encode, which uses the platform default charset. A null info is replaced by
     * defaults. Any exception returns null without calling the callback.
     */
    public Call adEventGetRequest(String url, String postData, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        try {
            if (info == null) {
                info = new OkHttpInfo();
            }
            url = url + "?x=" + URLEncoder.encode(postData);
            Request request = addHeaders(info.getHeaderData()).url(url).build();
            Call call = getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new OkHttpClientCallBack(callBack, info));
            return call;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Unlike post, this method returns null on an exception without notifying the callback, and
     * info must not be null.
     */
    public Call get(String url, HashMap<String, Object> postData, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        StringBuilder builder = new StringBuilder();
        try {
            if (postData != null) {
                // Pairs follow HashMap iteration order, not insertion order; keys are appended as
                // they are and only values are UTF-8 encoded.
                for (String key : postData.keySet()) {
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(postData.get(key)), "utf-8")));
                }
            }
            // With no parameters the URL is left unchanged; otherwise "?" and the joined pairs are
            // appended, e.g. {a=1, b="x y"} gives "url?a=1&b=x+y", possibly in another order.
            url = String.format("%s%s", url, TextUtils.isEmpty(builder) ? builder.toString() : "?" + builder.toString());
            Request request = addHeaders(info.getHeaderData()).url(url).build();
            Call call = getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new OkHttpClientCallBack(callBack, info));
            return call;
        } catch (Throwable e) {
        }
        return null;
    }

    public Call get(String url, HashMap<String, Object> postData, OkHttpInterface.CallBack callBack) {
        return get(url, postData, new OkHttpInfo(), callBack);
    }

    /**
     * Uses a fresh OkHttpInfo of type "img", so no headers are sent and success skips the ret
     * check and goes straight to the main thread.
     */
    public Call getImage(String url, OkHttpInterface.CallBack callBack) {
        try {
            OkHttpInfo info = new OkHttpInfo();
            info.setType("img");
            new OkHttpClient();
            Request request = new Request
                    .Builder()
                    .get()
                    .url(url)
                    .build();
            Call call = getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new OkHttpClientCallBack(callBack, info));
            return call;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Uses two info objects. Headers and read timeout come from info, while retry count, expected
     * ret and callback type come from the fresh getInfo of type "get", so the response is
     * delivered without any ret check.
     */
    public Call getTest(String url, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        try {
            OkHttpInfo getInfo = new OkHttpInfo();
            getInfo.setType("get");
            Request request = addHeaders(info.getHeaderData()).url(url).build();
            Call call = getOkHttpClient(info.getTime(), getInfo.getQueryMap()).newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new OkHttpClientCallBack(callBack, getInfo));
            return call;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Values become form fields through String.valueOf, and a null postData sends an empty form.
     */
    public Call post(String url, HashMap<String, Object> postData, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (postData != null) {
                for (String key : postData.keySet()) {
                    builder.add(key, String.valueOf(postData.get(key)));
                }
            }
            RequestBody body = builder.build();
            Request request = addHeaders(info.getHeaderData()).url(url).post(body).build();
            Call call = getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new OkHttpClientCallBack(callBack, info));
            return call;
        } catch (Throwable e) {
            // Reported with code -1 and a null Call, synchronously on the calling thread rather
            // than through the main-thread Handler.
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
        return null;
    }

    public Call post(String url, HashMap<String, Object> postData, OkHttpInterface.CallBack callBack) {
        return post(url, postData, new OkHttpInfo(), callBack);
    }

    /**
     * Sends the bytes as a raw PUT body with an octet-stream Content-Type; headers from info are
     * not applied.
     */
    public Call put(String url, byte[] data, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        try {
            RequestBody body = RequestBody.create(null, data);
            Request request = new Request.Builder()
                    .put(body)
                    .addHeader("Content-Type", "application/octet-stream")
                    .url(url)
                    .build();
            Call call = getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new OkHttpClientCallBack(callBack, info));
            return call;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Installs an SSL socket factory built on the platform's default trust store; if any step
     * throws, the builder keeps OkHttp's own default TLS setup.
     */
    public void setSSL(OkHttpClient.Builder okHttpClient) {
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The cast throws, and is caught below, if the first trust manager returned is not an
            // X509TrustManager.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            okHttpClient.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Throwable t) {
        }
    }

    /**
     * One instance is made per request and passed again on each retry, so its counter spans every
     * attempt of that request.
     */
    private class OkHttpClientCallBack extends OkHttpInterface {
        private OkHttpInterface.CallBack callBack;
        private OkHttpInfo info;
        /**
         * Retries made so far. The failure path and the ret-mismatch path share this counter, so
         * together they never exceed info.getRetryNum().
         */
        private int num = 0;

        private OkHttpClientCallBack(OkHttpInterface.CallBack callBack, OkHttpInfo info) {
            this.callBack = callBack;
            this.info = info;
            setType(info.getType());
        }

        @Override
        public void onFailure(int code, Call call, String msg) {
            // Example: with getRetryNum() 2, the first two failures re-enqueue and only the third
            // reaches the caller; each retry rebuilds the Call from the original Request on the
            // shared client.
            if (num < info.getRetryNum()) {
                num++;
                FirebasePerfOkHttpClient.enqueue(getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(call.request()), this);
            } else {
                // The caller's callback runs on the main thread, and anything it throws is
                // swallowed.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callBack != null) {
                                        callBack.onFailure(code, call, msg);
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        });
            }
        }

        @Override
        public void onSuccess(int code, Call call, Response response, Object data) {
            try {
                // Types "get" and "img" skip the ret check and deliver the response as it is.
                if (info.getType().equals("get")) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (callBack != null) {
                                            callBack.onSuccess(code, call, response, data);
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                    return;
                } else if (info.getType().equals("img")) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (callBack != null) {
                                            callBack.onSuccess(code, call, response, data);
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                    return;
                }
                boolean errFlag = false;
                // String.valueOf(null) is "null", not empty. Data that is not a JSON object reads
                // as ret -1 and is still delivered to the caller, which parses it itself.
                if (!TextUtils.isEmpty(String.valueOf(data))) {
                    // 返回的ret与期望值不符时重新请求
                    int ret = -1;
                    try {
                        ret = new JSONObject(String.valueOf(data)).optInt("ret", -1);
                    } catch (Throwable ignored) {
                    }
                    // An expected ret of -999 turns the check off. Example: expected 0, retryNum
                    // 1, body {"ret":5} is sent once more with num 1; if the retry returns 5
                    // again, num equals retryNum and that response is delivered.
                    if (info.getRet() != -999 && num < info.getRetryNum() && ret != info.getRet()) {
                        num++;
                        FirebasePerfOkHttpClient.enqueue(getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(call.request()), this);
                        // Keeps this response from being delivered, since the retried call reports
                        // its own result.
                        errFlag = true;
                    }
                }
                if (errFlag == false) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (callBack != null) {
                                            callBack.onSuccess(code, call, response, data);
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                }
            } catch (Throwable e) {
                LogUtil.printErrMsg("OkHttpClientCallBack", e);
            }
        }
    }
}
