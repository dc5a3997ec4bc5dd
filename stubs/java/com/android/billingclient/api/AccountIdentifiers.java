/* Stand-in for the Play Billing library (billing service, not rebuilt here): the profile id set on the purchase flow. */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String profileId;

    AccountIdentifiers(String profileId) {
        this.profileId = profileId;
    }

    public String getObfuscatedProfileId() {
        return profileId;
    }
}
