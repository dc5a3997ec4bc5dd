/* Stand-in for the AppsFlyer SDK (attribution service, not rebuilt here): logs each call on one line; the
   AppsFlyer id is generated locally once per install; no attribution is made up: the conversion listener is
   only kept, and nothing here calls it. */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        Log.d(TAG, "init");
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start");
    }

    public void setDebugLog(boolean enabled) {
        Log.d(TAG, "setDebugLog " + enabled);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", 0);
        String uid = sp.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
