/* Stand-in for the Play Billing library (billing service, not rebuilt here): a purchase the flow made. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String orderId, token, sku, profileId;
    final String type;
    boolean acknowledged;

    Purchase(String orderId, String token, String sku, String type, String profileId) {
        this.orderId = orderId;
        this.token = token;
        this.sku = sku;
        this.type = type;
        this.profileId = profileId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return token;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    /**
     * Always PURCHASED in this stub; the Play library can also report PENDING or
     * UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return profileId == null ? null : new AccountIdentifiers(profileId);
    }
}
