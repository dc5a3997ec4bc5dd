/*
 * Runs Google Play purchases through one shared instance. init builds the billing client, whose
 * purchase updates come back to onPurchasesUpdated; getProductInfo caches SkuDetails in skuMap,
 * which buy needs before it can open a flow tagged with the order id. Paid purchases go to verify,
 * which stores Google's order id and token on the local order row, asks the server, marks the row
 * paid and hands the game the order. setChargeFinish later consumes or acknowledges by the stored
 * token and reports the finish, while qureyPurchases redelivers unacknowledged purchases, counting
 * open queries in pending.
 */
package com.DalreRio.sdk.buy.paymodel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.analytics.reporthandler.FlowSdkReportHandler;
import com.DalreRio.sdk.buy.BuyManager;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.db.buy.GoogleDbUtil;
import com.DalreRio.sdk.db.buy.GoogleOrderFinishUtil;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.ui.UIManager;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Play purchases: product info, the purchase flow, server verification and finishing orders.
 * Orders live in order_info (status 0 created, 1 paid) until the game finishes them.
 */
public class GooglePlayModel implements PurchasesUpdatedListener {
    private static final String TAG = "[GooglePlayModel]";
    /**
     * Shared by every caller, so the fields below hold one purchase state for the whole process.
     */
    private static final GooglePlayModel instance = new GooglePlayModel();
    private static final int OK = BillingClient.BillingResponseCode.OK;

    /**
     * Null until init; every billing call goes through ready() first.
     */
    private BillingClient billingClient;
    /**
     * Set by init; setChargeFinish does nothing while it is null.
     */
    private Activity activity;
    /**
     * Receives buy and purchase-update results; when null, result() closes the loading dialog
     * instead.
     */
    private DalrerioLoginCallback payCallback;
    /**
     * Set by each query and cleared when the last open query answers; if cleared earlier through
     * setRunRetryQuery(false), a restore that finds nothing reports nothing.
     */
    private boolean runRetryQuery;
    /**
     * Lets overlapping queries share one verdict: two calls make it 2, the first answer leaves 1
     * and returns early.
     */
    private int pending;        // purchase queries not answered yet
    private boolean found;      // those queries found purchases to deliver
    /**
     * Read and cleared by onPurchasesUpdated, so only the update that ends this flow can delete
     * its order row.
     */
    private String buyingOrder; // order of the open purchase flow
    /**
     * Filled by getProductInfo and keyed by sku; buy fails for a sku that was never queried.
     */
    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    public static GooglePlayModel getInstance() {
        return instance;
    }

    /**
     * Must run before buy, product queries or setChargeFinish; setup and disconnect are only
     * logged, so ready() stays false until the client connects.
     */
    public void init(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult r) {
                LogUtil.d(TAG + "setup " + r.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.d(TAG + "disconnected");
            }
        });
    }

    private boolean ready() {
        return billingClient != null && billingClient.isReady();
    }

    public void setPayCallback(DalrerioLoginCallback callback) {
        payCallback = callback;
    }

    public DalrerioLoginCallback getPayCallback() {
        return payCallback;
    }

    public boolean isRunRetryQuery() {
        return runRetryQuery;
    }

    public void setRunRetryQuery(boolean run) {
        runRetryQuery = run;
    }

    /**
     * A failure JSON whose message is the UI text looked up by that name.
     */
    private static JSONObject fail(String name) {
        return MyCommon.failCallback(UIManager.getText(name));
    }

    /**
     * Success only when the reply's text parses as a JSON object with ret 1; a null reply becomes
     * "null", fails to parse and counts as failure, and a missing ret reads as 0.
     */
    private static boolean ok(Object reply) {
        try {
            return new JSONObject(String.valueOf(reply)).optInt("ret") == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * With no callback there is no one to tell, so the loading dialog is closed instead.
     */
    private void result(DalrerioLoginCallback cb, int code, JSONObject json) {
        if (cb != null) {
            cb.onChargeFinished(code, json);
        } else {
            MyCommon.closeLoadingDialog();
        }
    }

    /** Calls back (1, {"ret":1,"data":[{productId,money,currency,num,productName,price}]}) or (0, failure). */
    public void getProductInfo(List<String> productIds, String skuType, final DalrerioSdkCallback callback) {
        // Before the client is connected the query fails at once with code 0.
        if (!ready()) {
            callback.onFinished(0, fail("flow_os_buy_fail"));
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIds).setType(skuType).build(), (r, list) -> {
            try {
                // A non-OK answer or a null list goes to the catch, which reports the debug
                // message with code 0.
                if (r.getResponseCode() != OK || list == null) throw new Exception(r.getDebugMessage());
                JSONArray data = new JSONArray();
                for (SkuDetails d : list) {
                    // Cached so that a later buy can launch the flow for this sku.
                    skuMap.put(d.getSku(), d);
                    // money is the micros amount as a decimal: 990000 gives 0.990000 and then
                    // "0.99", and 10000000 gives 10.000000, stripped to 1E+1, printed by
                    // toPlainString as "10".
                    data.put(new JSONObject().put("productId", d.getSku())
                            .put("money", BigDecimal.valueOf(d.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString())
                            .put("currency", d.getPriceCurrencyCode()).put("num", d.getPriceAmountMicros())
                            .put("productName", d.getTitle()).put("price", d.getPrice()));
                }
                callback.onFinished(1, new JSONObject().put("ret", 1).put("msg", "success").put("data", data));
            } catch (Throwable e) {
                LogUtil.e(TAG + "getProductInfo", e);
                callback.onFinished(0, MyCommon.failCallback(e.getMessage()));
            }
        });
    }

    /** The store currency, read from the products the server knows. */
    public void getCurrencyCode(final DalrerioSdkCallback callback) {
        // Queries every product id known in BuyManager.productTypeMap as "inapp" and takes the
        // first product's currency; a failed query has no data and an empty one has no element 0,
        // so both end in the catch with code 0.
        getProductInfo(new ArrayList<>(BuyManager.productTypeMap.keySet()), "inapp", (i, json) -> {
            JSONArray data = json.optJSONArray("data");
            try {
                callback.onFinished(1, new JSONObject().put("ret", 1).put("msg", "success").put("currency", data.getJSONObject(0).getString("currency")));
            } catch (Throwable e) {
                callback.onFinished(0, fail("flow_os_buy_fail"));
            }
        });
    }

    public void buy(Activity act, String orderId, String productId, String notifyUrl, String price, String currency, String skuId, String serverPrice, String ext) {
        SkuDetails d = skuMap.get(skuId);
        // Fails with code 2 on payCallback when the client is not connected or the sku was not
        // loaded by getProductInfo.
        if (!ready() || d == null) {
            result(payCallback, 2, fail("flow_os_buy_fail"));
            return;
        }
        String uid = SpUtil.getInstance().getSpData(act, "login_uid", "login_uid");
        // The order is stored locally before the flow opens, so verify and setChargeFinish can
        // find its row by order id.
        FlowSdkReportHandler.getInstance().saveGGDB(0, uid, orderId, notifyUrl, 1, skuId, "", "", act.getPackageName(), price, currency, productId, d.getType(), ext, TimeUtil.unixTime());
        // Set before the launch because a failed launch calls onPurchasesUpdated right away, which
        // reads it.
        buyingOrder = orderId;
        BillingResult r = billingClient.launchBillingFlow(act, BillingFlowParams.newBuilder().setSkuDetails(d).setObfuscatedProfileId(orderId).build());
        if (r.getResponseCode() != OK) {
            // A launch that fails goes down the same path as a cancelled flow: the row is deleted
            // and code 2 is reported.
            onPurchasesUpdated(r, null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult r, List<Purchase> purchases) {
        // Taken and cleared together, so one open flow is cleaned up at most once.
        String sn = buyingOrder;
        buyingOrder = null;
        if (r.getResponseCode() == OK && purchases != null && !purchases.isEmpty()) {
            // Each purchase is verified with fail code 2; the order row is kept for verify to
            // update.
            for (Purchase p : purchases) verify(p, 2, payCallback);
            return;
        }
        LogUtil.d(TAG + "not paid " + r.getResponseCode() + " " + r.getDebugMessage());
        // Null when no flow was open, so a stray update deletes no row but still reports failure.
        if (sn != null) FlowSdkReportHandler.getInstance().deleteOrderDataByGGDB(sn);
        result(payCallback, 2, fail("flow_os_buy_fail"));
    }

    /** Checks the purchase with the server; the game gets {"ret":1,"order_sn":..} to pass to chargeFinish. */
    private void verify(Purchase p, final int failCode, final DalrerioLoginCallback cb) {
        // A purchase not yet paid is reported as in progress with the caller's fail code and is
        // not sent to the server.
        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            result(cb, failCode, fail("flow_os_buy_payment_is_in_progress"));
            return;
        }
        AccountIdentifiers ids = p.getAccountIdentifiers();
        // The order id set in buy; "" when the purchase carries no identifiers. Only the first sku
        // is used below.
        final String sn = ids == null ? "" : ids.getObfuscatedProfileId();
        final String pid = p.getSkus().get(0);
        final FlowSdkReportHandler db = FlowSdkReportHandler.getInstance();
        // Google's order id and token are stored on the row before the server answers;
        // setChargeFinish later consumes by this token.
        db.updateOrderDataByGGDB("googleOrder", p.getOrderId(), "order_id", sn);
        db.updateOrderDataByGGDB("googleToken", p.getPurchaseToken(), "order_id", sn);
        SdkApi.getInstance().responseGoogleOrder(sn, pid, p.getPurchaseToken(), p.getOrderId(), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    // A reply without ret 1 is sent to onFailure with the reply's text.
                    if (!ok(data)) throw new Exception(String.valueOf(data));
                    // The row is marked paid only after the server accepts the purchase.
                    db.updateOrderDataByGGDB("status", "1", "order_id", sn);
                    result(cb, 1, new JSONObject().put("ret", 1).put("msg", "success").put("order_sn", sn).put("productId", pid));
                } catch (Throwable e) {
                    onFailure(code, call, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, Call call, String errMsg) {
                LogUtil.e(TAG + "verify " + sn, new Exception(errMsg));
                result(cb, failCode, fail("flow_os_buy_fail"));
            }
        });
    }

    public void queryPurchases(DalrerioLoginCallback callback, boolean isRecovery) {
        // Restores and startup checks cover one-time products only.
        qureyPurchases(callback, isRecovery, "inapp");
    }

    /** Delivers owned purchases not finished yet; a restore that finds none ends with code 0. */
    public void qureyPurchases(final DalrerioLoginCallback callback, final boolean isRecovery, String skuType) {
        // Every call adds one open query; queried removes it when its answer arrives.
        runRetryQuery = true;
        pending++;
        if (ready()) {
            billingClient.queryPurchasesAsync(skuType, (r, list) -> queried(callback, isRecovery, list));
        } else {
            // Without a connected client an empty answer is posted to the main thread, so pending
            // still drops and a restore still ends.
            new Handler(Looper.getMainLooper()).post(() -> queried(callback, isRecovery, new ArrayList<>()));
        }
    }

    private void queried(DalrerioLoginCallback callback, boolean isRecovery, List<Purchase> list) {
        for (Purchase p : list) {
            // Purchases already acknowledged are skipped; only unacknowledged ones are delivered.
            if (p.isAcknowledged()) continue;
            found = true;
            // A restore reports failures with code 2, other queries with code 0.
            verify(p, isRecovery ? 2 : 0, callback);
        }
        // found collects across overlapping queries; only the last answer decides and resets.
        if (--pending > 0) return;
        // A restore whose queries found nothing, with runRetryQuery still set, ends with code 0
        // and the no-transactions message.
        if (isRecovery && !found && runRetryQuery) {
            result(callback, 0, fail("flow_os_buy_no_transactions_to_restore"));
        }
        runRetryQuery = found = false;
    }

    /** The game has delivered the order: consume (or acknowledge a subscription) and tell the server. */
    public void setChargeFinish(final String orderSn) {
        // Needs the activity from init for the order lookup.
        if (activity == null) return;
        final FlowSdkReportHandler db = FlowSdkReportHandler.getInstance();
        db.checkOrderInfoBuyGGDB(activity, GoogleDbUtil.ORDER_NAME, "order_id", orderSn, rows -> {
            // Each stored row for the order is finished by its Google token: subscriptions are
            // acknowledged, other products consumed.
            for (Map<String, Object> row : rows) consume(String.valueOf(row.get("googleToken")), "subs".equals(row.get("product_type")));
            // The server is told without waiting for consume results, which are only logged.
            SdkApi.getInstance().finishOrder(orderSn, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object data) {
                    boolean done = ok(data);
                    // The upload outcome is recorded either way; the order row is deleted only
                    // when the server answers ret 1.
                    db.addGoogleOrderEntityToFinishDB(orderSn, done ? GoogleOrderFinishUtil.Type.UPLOAD_SUCCESS : GoogleOrderFinishUtil.Type.UPLOAD_FAIL);
                    if (done) db.deleteOrderDataByGGDB(orderSn);
                }

                @Override
                public void onFailure(int code, Call call, String errMsg) {
                    db.addGoogleOrderEntityToFinishDB(orderSn, GoogleOrderFinishUtil.Type.UPLOAD_FAIL);
                }
            });
        });
    }

    private void consume(String token, boolean subs) {
        // An empty token or a disconnected client skips this row without any report.
        if (TextUtils.isEmpty(token) || !ready()) return;
        if (subs) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), r -> LogUtil.d(TAG + "acknowledge " + r.getResponseCode()));
        } else {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (r, t) -> LogUtil.d(TAG + "consume " + r.getResponseCode()));
        }
    }
}
