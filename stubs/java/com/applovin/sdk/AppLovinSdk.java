/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): one SDK object; initialization
   completes on the main looper with no network. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final AppLovinSdk instance = new AppLovinSdk();

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    // Mediation and user id only matter to an ad server; there is none here.
    public void setMediationProvider(String provider) {
    }

    public void setUserIdentifier(String userId) {
    }

    // The country is the device's locale country.
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(Locale.getDefault().getCountry())));
    }
}
