/* Stand-in for vendor code injected into the host activity (not part of the SDK): only logs the call. */
package com.android.app.Activity;

import android.util.Log;

public class Viewloge {
    public static void c(android.app.Activity activity, int id) {
        Log.d("Viewloge", "c " + activity.getClass().getName() + " " + id);
    }
}
