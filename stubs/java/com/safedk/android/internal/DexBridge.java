/* Stand-in for SafeDK instrumentation (injected at build time, not part of the SDK): nothing to set up here. */
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application app) {
    }
}
