/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): consent only matters to ad
   networks, and none is asked here. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
