/* Stand-in for Firebase core (Google service, not rebuilt here): the default app is the running Application;
   its options come from the app's "project_id" string resource, as google-services.json would give it. */
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp getInstance() {
        if (ActivityThread.currentApplication() == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    public FirebaseOptions getOptions() {
        Context c = getApplicationContext();
        int id = c.getResources().getIdentifier("project_id", "string", c.getPackageName());
        return new FirebaseOptions(id == 0 ? "" : c.getString(id));
    }
}
