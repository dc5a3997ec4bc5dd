/* Stand-in for the Play Billing library (billing service, not rebuilt here). */
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails sku;
    final String profileId;

    private BillingFlowParams(SkuDetails sku, String profileId) {
        this.sku = sku;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails sku;
        private String profileId;

        public Builder setSkuDetails(SkuDetails s) {
            sku = s;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            profileId = id;
            return this;
        }

        /**
         * Accepts missing SkuDetails; the Play library's build() throws IllegalArgumentException
         * without them.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(sku, profileId);
        }
    }
}
