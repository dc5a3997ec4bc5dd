/* Stand-in for Firebase Analytics (Google analytics service, not rebuilt here): logs each call on one line;
   the app instance id is generated locally and kept for the process. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    public static final class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    public static final class Param {
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Writes one Logcat line and nothing more; the real call records the event for upload to
     * Analytics.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }

    /**
     * The real app instance id survives app restarts until the app's data is reset, unlike this
     * one.
     */
    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }
}
