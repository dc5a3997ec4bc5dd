/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): an ad served by no network, so
   it earns nothing (revenue 0). */
package com.applovin.mediation;

public class MaxAd {
    private final MaxAdFormat format;
    private final String placement;

    public MaxAd(MaxAdFormat format, String placement) {
        this.format = format;
        this.placement = placement;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "";
    }

    public String getNetworkPlacement() {
        return "";
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "undefined";
    }
}
