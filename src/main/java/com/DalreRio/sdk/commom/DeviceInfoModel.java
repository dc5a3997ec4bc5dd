package com.DalreRio.sdk.commom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device base information model.
 */
public class DeviceInfoModel {
    private final static String TAG = "[DeviceInfoModel]";
    public static final String DEVICE_ID = "device_id";

    private static final DeviceInfoModel instance = new DeviceInfoModel();
    public static String DEFAULT = "";

    /**
     * Get mode instance
     *
     * @return mode instance
     */
    public static DeviceInfoModel getInstance() {
        return instance;
    }

    /**
     * MD5 encryption
     *
     * @param bs data array
     * @return MD5 string
     */
    public String encryptionMD5(byte[] bs) {
        StringBuffer stringBuffer = new StringBuffer();
        // On failure this returns whatever was appended so far, usually an empty string, never
        // null.
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bs);
            byte[] digest = messageDigest.digest();
            for (int i = 0; i < digest.length; i++) {
                // Single-digit values get a leading zero so every byte takes two chars, so 0x0a
                // becomes "0a", not "a". A 16-byte digest yields 32 chars.
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    stringBuffer.append("0").append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    stringBuffer.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
        } catch (Throwable ignored) {

        }
        return stringBuffer.toString();
    }

    /**
     * Get the cutout height: the top safe inset on API 29+, otherwise
     * the window height scaled by the given per-mille value
     */
    public int getCutoutHeight(Activity activity, int statusBarHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayCutout displayCutout = display.getCutout();
            if(displayCutout==null){
                LogUtil.d(TAG+" cutout is null");
                return 0;
            }
            LogUtil.d(TAG+"cutout SafeInsetBottom: "+displayCutout.getSafeInsetBottom());
            LogUtil.d(TAG+"cutout getSafeInsetRight: "+displayCutout.getSafeInsetRight());
            LogUtil.d(TAG+"cutout getSafeInsetTop: "+displayCutout.getSafeInsetTop());
            LogUtil.d(TAG+"cutout getSafeInsetLeft: "+displayCutout.getSafeInsetLeft());
            // Only the top inset is returned. The other insets are just logged.
            return displayCutout.getSafeInsetTop();
        } else {
            int windowHeight = DensityUtil.getWindowHeight(activity);
            // statusBarHeight is read as per-mille of the window height, truncated: a 2000 px
            // window with 30 gives 60.
            return (windowHeight * statusBarHeight) / 1000;
        }
    }

    /**
     * Get the MD5 of the app's first signing certificate
     *
     * @return signature MD5, or empty string on failure
     */
    public String getSignMd5Str(Context context) {
        String signMD5 = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed. An empty array throws into the catch and gives
            // an empty string.
            Signature ss = signatures[0];
            signMD5 = encryptionMD5(ss.toByteArray());

        } catch (Throwable ignored) {
        }
        return signMD5;
    }

    /**
     * Obtain the device ID: first get the uuid from sp. If it does not exist, obtain the android ID.
     * If the ID is obtained incorrectly, generate a random ID and save it to sp
     *
     * @param context context
     * @return device ID
     */
    public String getDeviceID(Context context) {
        String uuid = "";
        try {
            // Order matters: the stored ID comes first, then the Android ID, then a random UUID.
            // The last two are saved so later calls return the same value.
            uuid = SpUtil.getInstance().getSpData(context, "device_info", DEVICE_ID);
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            uuid = deviceInfo.getAndroidID(context);
            if (!TextUtils.isEmpty(uuid)) {
                SpUtil.getInstance().saveSp(context, "device_info", DEVICE_ID, uuid);
                return uuid;

            } else {
                uuid = UUID.randomUUID().toString();
                SpUtil.getInstance().saveSp(context, "device_info", DEVICE_ID, uuid);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG + " getDeviceID", LogUtil.Type.CATCH_CRASH, e);
        }
        // If storage throws, whatever was found so far is returned, possibly an empty string, and
        // a generated ID may not persist.
        return uuid;
    }
}
