/* Stand-in for the Play Billing library (billing service, not rebuilt here). */
package com.android.billingclient.api;

public class ConsumeParams {
    final String token;

    private ConsumeParams(String token) {
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String t) {
            token = t;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(token);
        }
    }
}
