/* Stand-in for SafeDK instrumentation (injected at build time, not part of the SDK): logs the message. */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
