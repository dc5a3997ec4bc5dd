/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): SDK settings, none are set. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
