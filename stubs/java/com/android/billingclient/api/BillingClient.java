/* Stand-in for the Play Billing library (billing service, not rebuilt here): products come from a local
   list; the purchase dialog ends unpaid (USER_CANCELED) unless a test sets userPays; paid purchases are
   owned (and cannot be bought again) until consumed, or for good once subscribed. Listeners run on the main looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** The user's answer in the purchase dialog: false cancels. Only test code sets it to true. */
    public static boolean userPays;

    /** id, type, price in micros, currency: the same table as the backend's product types. */
    static final String[][] PRODUCTS = {{"coins_100", "inapp", "990000", "USD"}, {"coins_500", "inapp", "4990000", "USD"}, {"vip_month", "subs", "9990000", "USD"}};
    /**
     * Purchases live in this one static list, shared by every client in the process and lost when
     * it ends, whereas Play keeps them per account on its servers.
     */
    static final List<Purchase> owned = new ArrayList<>();
    private static int orders;

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener l) {
            listener = l;
            return this;
        }

        /**
         * Sets nothing here, and build() accepts a client without it or without a listener; the
         * Play library's build() throws IllegalArgumentException in either case.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private BillingResult result(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, ready ? "" : "not connected");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects on the next main-looper turn and never calls onBillingServiceDisconnected, unlike
     * the Play service, which can drop the connection.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String[] p : PRODUCTS) {
            if (ready && p[1].equals(params.type) && params.skus.contains(p[0])) list.add(new SkuDetails(p[0], p[1], Long.parseLong(p[2]), p[3]));
        }
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> {
            boolean has = false;
            for (Purchase o : owned) has |= o.getSkus().contains(params.sku.getSku());
            if (!userPays || has) {
                listener.onPurchasesUpdated(result(has ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase p = new Purchase("GPA." + ++orders, UUID.randomUUID().toString(), params.sku.getSku(), params.sku.getType(), params.profileId);
            owned.add(p);
            List<Purchase> list = new ArrayList<>();
            list.add(p);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            if (ready && p.type.equals(skuType)) list.add(p);
        }
        post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    private Purchase find(String token) {
        for (Purchase p : owned) {
            if (ready && p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase f = find(params.token), p = f != null && f.type.equals("subs") ? null : f; // subscriptions are never consumed
        owned.remove(p);
        post(() -> l.onConsumeResponse(result(p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK), params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = find(params.token);
        if (p != null) p.acknowledged = true;
        post(() -> l.onAcknowledgePurchaseResponse(result(p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK)));
    }
}
