package com.DalreRio.sdk.commom;

import android.text.TextUtils;
import android.util.Log;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Log tool class
 */
public class LogUtil {
    private static String TAG = "";
    /**
     * A level passes when it is >= LOG_LEVEL. Enabled (-255) lets every level through. Disabled
     * (255) is above the highest level (0x30), so nothing is logged.
     */
    private static final int LEVEL_ENABLE = -0xFF;
    private static final int LEVEL_DISABLE = 0xFF;
    private static int LOG_LEVEL = LEVEL_ENABLE;

    private static final int LEVEL_INFO = 0x00;
    private static final int LEVEL_DEBUG = 0x10;
    private static final int LEVEL_WARNING = 0x20;
    private static final int LEVEL_ERROR = 0x30;

    public static void setTag(String tag) {
        TAG = tag;
    }

    public static void setLOG_LEVEL(int logLevel) {

    }

    public static void enableLog() {
        LOG_LEVEL = LEVEL_ENABLE;
    }

    public static void disableLog() {
        LOG_LEVEL = LEVEL_DISABLE;
    }

    /**
     * Type of log
     */
    public static class Type {
        public static final String CATCH_CRASH = "catch crash err";
    }

    /**
     * Send debug logs
     *
     * @param message message
     */
    public static void d(String message) {
        if (LEVEL_DEBUG >= LOG_LEVEL) {
            Log.d(TAG, message);
        }
    }

    /**
     * Send debug logs
     *
     * @param tag Identification for the logs
     */
    public static void d(String tag, String message) {
        if (LEVEL_DEBUG >= LOG_LEVEL) {
            Log.d(TAG + " " + tag, message);
        }
    }

    /**
     * Send an information log
     *
     * @param tag Identification for the logs
     */
    public static void i(String tag, String message) {
        if (LEVEL_INFO >= LOG_LEVEL) {
            Log.i(TAG + " " + tag, message);
        }
    }

    /**
     * Send an information log
     *
     * @param message message
     */
    public static void i(String message) {
        if (LEVEL_INFO >= LOG_LEVEL) {
            Log.i(TAG, message);
        }
    }

    /**
     * Send warning log
     *
     * @param tag Identification for the logs
     */
    public static void w(String tag, String message) {
        if (LEVEL_WARNING >= LOG_LEVEL) {
            Log.w(TAG + " " + tag, message);
        }
    }

    /**
     * Send warning log
     *
     * @param message message
     */
    public static void w(String message) {
        if (LEVEL_WARNING >= LOG_LEVEL) {
            Log.w(TAG, message);
        }
    }

    /**
     * Send error log; the tag is not used
     *
     * @param tag Identification for the logs
     */
    public static void e(String tag, String message, Throwable tr) {
        printErrMsg(message,tr);
    }

    /**
     * Reports the error as an analytics event and to Crashlytics
     */
    private static void reportError(String name, Throwable tr) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("name",name);
            // A null or empty throwable message is sent as an empty "msg" value.
            if(!TextUtils.isEmpty(tr.getMessage())){
                map.put("msg",tr.getMessage());
            }else{
                map.put("msg", "");
            }
            FlowAnalytics.getInstance().customEvent("error",new JSONObject(map).toString());
        } catch (Throwable e) {
        }
        // A separate try block means a failed analytics event does not stop the Crashlytics
        // report.
        try {
            FirebaseCrashlytics.getInstance().recordException(tr);
        }catch (Throwable e){}

    }

    /**
     * Send error log
     *
     * @param message message
     */
    public static void e(String message, Throwable tr) {
       printErrMsg(message,tr);
    }


    /**
     * Send error log
     *
     * @param message message
     */
    public static void e(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Empty messages are dropped. Otherwise a Throwable is built so the release path has
            // something to report.
            Throwable throwable = new Throwable(message);
            printErrMsg(message,throwable);
        }
    }

    public static void printErrMsg(String message,Throwable throwable){
        if (LEVEL_ERROR >= LOG_LEVEL) {
            // Debug builds only print locally. Other builds print and also report the error.
            if (DalrerioApplication.isApkInDebug()) {
                Log.e(TAG, message, throwable);
            } else {
                // throwable is dereferenced here, so callers must pass a non-null one outside
                // debug builds.
                String msg = throwable.getMessage();
                if (msg != null) {
                    // Here the message serves as the log tag and the throwable's message as the
                    // text.
                    Log.e(message, msg);
                }
                reportError(message, throwable);
            }
        }
    }

}
