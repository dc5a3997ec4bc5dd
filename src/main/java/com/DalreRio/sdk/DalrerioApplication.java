/*
 * Application subclass that keeps a static reference to itself, installs multidex support as the
 * base context attaches, and in onCreate sets the log tag, requests the device advertising ID,
 * records the start time and starts analytics. Each startup call sits in its own catch of
 * Throwable, so one failure does not stop the later steps. The static getters return the instance,
 * the fixed SDK version, the start time and a cached debuggable flag, and they only hold values
 * once onCreate has run.
 */
package com.DalreRio.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.multidex.MultiDex;

import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DalrerioApplication extends Application {
    private static final String TAG = MyCommon.getClassTag(DalrerioApplication.class);
    private static final String SDK_V = "1.3.0";

    private static DalrerioApplication app;
    private static String startTime;

    public static DalrerioApplication getApp() {
        return app;
    }

    /**
     * Boxed so that null can mean "not computed yet"; volatile so the double-checked lock below
     * makes the computed value visible to other threads.
     */
    private static volatile Boolean isDebug = null;

    public static String getSdkV() {
        return SDK_V;
    }

    public static String getStartTime() {
        return startTime;
    }

    public static boolean isApkInDebug() {
        if (isDebug == null) {
            synchronized (DalrerioApplication.class) {
                if (isDebug == null) {
                    try {
                        // If app is still null because onCreate has not run, this throws, the
                        // catch stores false, and that false stays cached for the life of the
                        // process.
                        ApplicationInfo info = app.getApplicationInfo();
                        isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                    } catch (Exception e) {
                        isDebug = false;
                    }
                }
            }
        }
        return isDebug;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (Throwable tr) {
        }
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/DalreRio/sdk/DalrerioApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);

        super.onCreate();
        this.app = this;
        try {
            LogUtil.setTag(TAG);
        } catch (Throwable tr) {
        }
        try {
            DeviceInfo.getInstance().getADID(app);
        } catch (Throwable tr) {
        }

        // Milliseconds since the epoch as a decimal string, so 1234 ms becomes "1234".
        startTime = System.currentTimeMillis() + "";

        try {
            AnalyticsUtils.getInstance().init(app);
        } catch (Throwable tr) {
        }

    }
}
