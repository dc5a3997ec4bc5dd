/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): banner/MREC view callbacks. */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
