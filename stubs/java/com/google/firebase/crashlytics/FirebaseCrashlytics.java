/* Stand-in for Firebase Crashlytics (Google crash-report service, not rebuilt here): logs each call on one line. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.d(TAG, "recordException " + throwable);
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
    }
}
