/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): paid-revenue callback. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
