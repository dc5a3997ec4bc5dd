/* Stand-in for the Play Billing library (billing service, not rebuilt here). */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
