/* Stand-in for the Facebook App Events logger (analytics service, not rebuilt here): logs each event on one line. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", "logEvent " + eventName + " " + parameters);
    }
}
