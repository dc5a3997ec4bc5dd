/* Stand-in for the AppsFlyer SDK's conversion listener (attribution service, not rebuilt here). */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String message);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String message);
}
