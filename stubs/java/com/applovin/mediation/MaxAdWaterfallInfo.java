/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): the networks asked for an ad,
   none here. */
package com.applovin.mediation;

public class MaxAdWaterfallInfo {
    @Override
    public String toString() {
        return "[]";
    }
}
