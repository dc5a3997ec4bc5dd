/*
 * Collects device, locale, screen and identifier details for the SDK and packs the main ones into
 * JSON strings. A shared singleton holds the advertising ID. getADID fills it on a worker thread,
 * with delayed retries on the main looper. getOs and getFlowDeviceInfo read it later, so they send
 * an empty ad ID until that fetch has finished. The device ID comes from DeviceInfoModel, which
 * calls back into getAndroidID here, and most static helpers return empty, zero, null or false
 * when a lookup fails.
 */
package com.DalreRio.sdk.commom;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.statistics.FlowFirebaseRemoteConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The device terminal information
 */
public class DeviceInfo {

    private final static String TAG = "[DeviceInfo]";
    /**
     * Created eagerly as the single instance; the advertising ID and the retry counter live on it,
     * so every caller sees the same values.
     */
    private static DeviceInfo instance = new DeviceInfo();

    /**
     * Written from the worker thread started in getADID and read by getAdvertisingId; it stays
     * empty until a fetch succeeds.
     */
    private String advertisingId = "";
    private String adid = "";
    /**
     * Holds the last JSON built by getFlowDeviceInfo, so a later build that throws still returns
     * the previous result.
     */
    private static String flowDeviceInfo = "";

    /**
     * Returns the Settings.Secure Android ID, or an empty string when the context or its content
     * resolver is missing. A null context is thrown and caught so that it gets logged as a caught
     * crash.
     */
    public String getAndroidID(Context context) {
        String androidID = "";
        try {
            if (context == null) {
                throw new Exception("context is null");
            }
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return "";
            }
            androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            LogUtil.e(TAG + "getAndroidID", LogUtil.Type.CATCH_CRASH, e);
        }

        return androidID;
    }

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * Uppercases only the first character, so "abc x1" becomes "Abc x1"; null or empty input gives
     * "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getAndroidSDKLevel() {
        return android.os.Build.VERSION.SDK_INT + "";
    }

    /**
     * Fetches the advertising ID on a background thread; while it stays empty,
     * retries every 3 seconds on the main looper.
     */
    public void getADID(final Context context) {
        // A fetch starts only while no ID is known, which also ends the retry chain once a fetch
        // succeeds.
        if(advertisingId.isEmpty()){
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo;
                            // This Play services call blocks, which is why it runs off the calling
                            // thread. Any failure leaves advertisingId unchanged and falls through
                            // to the retry check below.
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            advertisingId = adInfo.getId();
                            boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                            LogUtil.i("advertisingId:"+advertisingId);
                            LogUtil.i("optOutEnabled:"+optOutEnabled);
                        } catch (Throwable throwable) {

                        }
                        try {
                            // Retries after 3 seconds while the ID is still empty. The counter is
                            // checked before it is incremented, so counts 0 through 10 each
                            // schedule one more try, giving at most 11 retries after the first
                            // attempt.
                            if(TextUtils.isEmpty(advertisingId) && adidCount<=10){
                                Handler mHandler = new Handler(Looper.getMainLooper());
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The count is incremented on the main thread before
                                            // the new worker starts, so that worker sees the
                                            // updated value.
                                            adidCount++;
                                            LogUtil.d(TAG +" getADID 为空 重试次数:"+adidCount);
                                            getADID(context);
                                        } catch (Throwable e) {

                                        }
                                    }
                                },3000);
                            }
                        } catch (Throwable e) {

                        }
                    }
                }).start();
            } catch (Throwable e) {
            }
        }
    }

    public String getAdid() {
        return adid;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
    /**
     * Counts the delayed retries of getADID and is never reset, so once it passes 10 no further
     * retries are scheduled for the rest of the process.
     */
    private int adidCount = 0;
    /**
     * Avoids repeating the manufacturer when the model already starts with it; the check is
     * case-sensitive. Manufacturer "abc" with model "abc X1" gives "Abc X1", and with model "X1"
     * also gives "Abc X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * IMEI is not collected; always returns an empty string.
     * @param context  context
     * @return empty string
     */
    public String  getIMEI(Context context) {
        return "";
    }

    public String getDeviceId(Context context) {
        String deviceID = "";
        try {
            deviceID = DeviceInfoModel.getInstance().getDeviceID(context);
        } catch (Throwable throwable) {

        }
        return deviceID;
    }
    /**
     * Builds the device JSON with the ad ID under key "and_adid" and returns "" if any step
     * throws. The keys faid, fiid and ab are added only when non-empty, so a receiver must treat
     * them as optional.
     */
    public static String getOs(){
        String os = "";
        try {
            JSONObject info = new JSONObject();
            String faid = FlowFirebaseAnalytics.instanceIdStr;
            String fiid = FlowFirebaseAnalytics.instanceId;

            // Going through getDeviceId may create and store a random ID on first use, when
            // neither a stored ID nor an Android ID exists.
            info.put("did",getInstance().getDeviceId(DalrerioApplication.getApp()));
            info.put("dn",getInstance().getDeviceName());
            info.put("net",NetworkUtil.getNetworkType(DalrerioApplication.getApp()));
            info.put("osv",getInstance().getAndroidVersion());
            info.put("appv", ApkInfo.getApkVersion(DalrerioApplication.getApp()));
            info.put("os","android");
            info.put("sdkv", DalrerioApplication.getSdkV());
            info.put("ss",DeviceInfo.getScreen(DalrerioApplication.getApp()));
            info.put("imei","");
            info.put("and_adid",getInstance().getAdvertisingId());
            info.put("and_id","");
            info.put("oaid", FlowAppFlyerAnalytics.getInstance().getUid());
            info.put("pkgv", ApkInfo.getApkVersion(DalrerioApplication.getApp()));
            if(!TextUtils.isEmpty(faid)){
                info.put("faid", faid);
            }
            if(!TextUtils.isEmpty(fiid)){
                info.put("fiid", fiid);
            }
            String ab = FlowFirebaseRemoteConfig.getInstance().ab_id;
            if(!TextUtils.isEmpty(ab)){
                info.put("ab", ab);
            }
            os = info.toString();
        } catch (Throwable ignored) {

        }
        return os;
    }

    /**
     * Carries the same fields as getOs but uses the keys "adId" and "andId", and caches the result
     * in flowDeviceInfo.
     */
    public static String getFlowDeviceInfo(){
        try {
            JSONObject info = new JSONObject();
            String faid = FlowFirebaseAnalytics.instanceIdStr;
            String fiid = FlowFirebaseAnalytics.instanceId;
            info.put("did",getInstance().getDeviceId(DalrerioApplication.getApp()));
            info.put("dn",getInstance().getDeviceName());
            info.put("net",NetworkUtil.getNetworkType(DalrerioApplication.getApp()));
            info.put("osv",getInstance().getAndroidVersion());
            info.put("appv", ApkInfo.getApkVersion(DalrerioApplication.getApp()));
            info.put("os","android");
            info.put("sdkv", DalrerioApplication.getSdkV());
            info.put("ss",DeviceInfo.getScreen(DalrerioApplication.getApp()));
            info.put("imei","");
            info.put("adId",getInstance().getAdvertisingId());
            info.put("andId","");
            info.put("oaid", FlowAppFlyerAnalytics.getInstance().getUid());
            info.put("pkgv", ApkInfo.getApkVersion(DalrerioApplication.getApp()));
            if(!TextUtils.isEmpty(faid)){
                info.put("faid", faid);
            }
            if(!TextUtils.isEmpty(fiid)){
                info.put("fiid", fiid);
            }
            String ab = FlowFirebaseRemoteConfig.getInstance().ab_id;
            if(!TextUtils.isEmpty(ab)){
                info.put("ab", ab);
            }
            flowDeviceInfo = info.toString();
        } catch (Throwable ignored) {

        }
        return flowDeviceInfo;
    }

    /**
     * Screen size as "longer x shorter" side
     */
    public static String getScreen(Context context) {
        // Puts the longer side first so the string does not depend on orientation: a 1080 by 2400
        // display gives "2400x1080" either way. Each side is read twice.
        return Math.max(getScreenWidth(context), getScreenHeight(context)) + "x"
                + Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /**
     * A missing telephony service throws inside the try and yields "".
     */
    public static String getNetWorkOperatorName(Context context) {
        TelephonyManager tm = null;
        String name = "";
        try {
            tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            name = tm.getSimOperatorName();
            return name;
        } catch (Throwable e) {
            return name;
        }
    }

    /**
     * Returns 0 when no window manager is available.
     */
    public static int getScreenWidth(Context ctx){
        int width = 0;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            //noinspection deprecation
            width = wm.getDefaultDisplay().getWidth();
        }
        return width;
    }

    public static int getScreenHeight(Context ctx){
        int height = 0;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            //noinspection deprecation
            height  = wm.getDefaultDisplay().getHeight();
        }
        return height;
    }

    public static boolean isAppTopTask(Activity act) {
        try{
            ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the top task and compares its package with the activity's; any
            // exception yields false.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (!runningTasks.isEmpty() && runningTasks.get(0).topActivity.getPackageName().equals(act.getPackageName())) {
                return true;
            }
        }catch (Throwable ignored){}
        return false;
    }
    public static String getNewMac() {
        String strMac = null;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, matched case-insensitively, is read; if there is
                // none, the result stays null.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte macBytes[] = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A and
                    // 0x1B give "0A:1B:" before the trailing colon is removed below.
                    mac.append(String.format("%02X:",b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                strMac = mac.toString();
                break;
            }
        } catch (Exception e) {

        }
        return strMac;
    }
    public static String getLanguage(final Activity act) {
        Locale aLocale;
        aLocale = Locale.getDefault();
        // Joins language and country, e.g. "en-US"; a locale without a country gives "en-".
        String language = aLocale.getLanguage() + "-" + aLocale.getCountry();
        return language;
    }
    public static String getDeviceLanguage() {
        Locale locale;
        // From API 24 on, the first entry of the user's locale list is used instead of the process
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }
    public static boolean isLandscape(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    public static boolean isAppOnForeground(Activity context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses =
                        activityManager == null ? null : activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // The app counts as in the foreground only when a process named exactly as the
                    // package has IMPORTANCE_FOREGROUND; a null process list yields false.
                    if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name, and this method does not catch a failed
        // lookup.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
