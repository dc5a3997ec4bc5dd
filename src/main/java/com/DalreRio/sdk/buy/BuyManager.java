/*
 * Manages Google Play purchases through GooglePlayModel. A product-type map maps each product id
 * to a type string. "3" means a subscription and any other value means an in-app product. The map
 * is filled from the server, or from a copy cached in SharedPreferences. chargeProducts sorts the
 * ids by type, queries both kinds and merges the results into one callback. buy fetches one
 * product's details and posts an order request. It then decodes the server's answer, checks that
 * the echoed time equals the request time, and passes the order to GooglePlayModel.buy. Until
 * getProductType has filled the map, chargeProducts only starts a reload and buy rejects every id.
 */
package com.DalreRio.sdk.buy;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.buy.paymodel.GooglePlayModel;
import com.DalreRio.sdk.commom.DeviceInfoModel;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * google支付相关逻辑管理类
 */
public class BuyManager {

    private static final String TAG = "[BuyManager]";

    private static final BuyManager instance = new BuyManager();

    /**
     * Public, static and mutable. getProductType and setProductTypeMap add or overwrite entries,
     * and nothing in this class removes them. chargeProducts and buy both read the type to choose
     * between "subs" and "inapp".
     */
    public static Map<String, String> productTypeMap = new HashMap<String, String>();

    /**
     * A bitmask of finished product queries: 0x1 means in-app is done and 0x2 means subscriptions
     * are done. The merged result is delivered when it reaches 3. It is instance state on the
     * singleton and is reset at the start of each chargeProducts call.
     */
    private int checkState = 0;

    /**
     * 获取单例
     *
     * @return mgr
     */
    public static BuyManager getInstance() {
        return instance;
    }

    /**
     * 获取支付地区，可以不使用这个接口
     *
     * @param callback 返回数据
     */
    @Deprecated
    public void getChargeCurrency(DalrerioSdkCallback callback) {
        GooglePlayModel.getInstance().getCurrencyCode(callback);
    }


    /**
     * 获取支付方式
     *
     * @param context activity
     * @return 是否可以支付
     */
    public boolean canPay(Activity context) {
        // Payment is allowed only when channel parameter APP_PARAM_1, split on '^', has a
        // non-empty first segment. For example, "x^y" gives "x", so the result is true. "^" splits
        // to an empty array, so the result is false. Any exception while reading or splitting also
        // gives false.
        boolean canBuy = false;
        try {
            String channelXml = MyCommon.getChannelXml(context, "APP_PARAM_1");
            String[] sp = channelXml.split("\\^");
            if (sp.length == 0)
                return false;

            String http = sp[0];

            if (TextUtils.isEmpty(http))
                return false;

            canBuy = true;

        } catch (Throwable e) {

        }
        return canBuy;
    }


    /**
     * 获取充值商品的相关信息
     *
     * @param pids    要查询的产品id
     * @param callback 返回数据
     */
    public void chargeProducts(List<String> pids, final DalrerioSdkCallback callback) {

        checkState = 0;

        // With an empty map, a reload starts in the background and the method returns without
        // calling the callback. The caller has to ask again once the types have arrived.
        if (productTypeMap.size() <= 0) {
            //尝试下重新获取下
            getProductType();
            return;
        }

        final ArrayList<String> inAppList = new ArrayList<String>();
        final ArrayList<String> subList = new ArrayList<String>();
        // Ids missing from the map are skipped without notice, so the result can hold fewer
        // products than were requested.
        for (String pid : pids) {

            if (!productTypeMap.containsKey(pid)) {
                continue;
            }
            if (productTypeMap.get(pid).equals("3")) {
                subList.add(pid);
            } else {
                inAppList.add(pid);
            }
        }

        // Both query callbacks append to this one array, which is why it is final and shared.
        final JSONArray jsonArray = new JSONArray();

        // If there are no in-app ids, bit 0x1 is set at once. When both lists are empty, the check
        // after the subs branch sees 3 and delivers an empty array synchronously.
        if (inAppList.size() <= 0) {
            checkState |= 0x1;
            if (checkState == 3) {
                callBackChargeProducts(jsonArray, callback);
            }
        } else {
            // Example: pids [a, b] with types a="1" and b="3" gives inapp [a] and subs [b].
            // Whichever query finishes second sees checkState == 3 and delivers both products in
            // one array.
            GooglePlayModel.getInstance().getProductInfo(inAppList, "inapp", new DalrerioSdkCallback() {
                @Override
                public void onFinished(int i, JSONObject jsonObject) {
                    // ret 0 still counts this half as done: the bit is set and nothing is added.
                    // The final callback then carries only the other half's products.
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        checkState |= 0x1;
                        if (checkState == 3) {
                            callBackChargeProducts(jsonArray, callback);
                        }
                        return;
                    }
                    JSONArray contentJsonAry = jsonObject.optJSONArray("data");
                    if (contentJsonAry.length() <= 0) {
                        checkState |= 0x1;
                        if (checkState == 3) {
                            callBackChargeProducts(jsonArray, callback);
                        }
                        return;
                    }
                    try {
                        for (int i1 = 0; i1 < contentJsonAry.length(); i1++) {
                            JSONObject oneJsonObj = contentJsonAry.getJSONObject(i1);
                            if(oneJsonObj != null){
                                jsonArray.put(oneJsonObj);
                            }
                        }
                        checkState |= 0x1;
                        if (checkState == 3) {
                            callBackChargeProducts(jsonArray, callback);
                        }
                    } catch (Throwable e) {
                    }


                }
            });
        }
        if (subList.size() <= 0) {
            checkState |= 0x2;
            if (checkState == 3) {
                callBackChargeProducts(jsonArray, callback);
            }
        } else {
            // Mirrors the in-app branch, but uses the "subs" type and sets bit 0x2.
            GooglePlayModel.getInstance().getProductInfo(subList, "subs", new DalrerioSdkCallback() {
                @Override
                public void onFinished(int i, JSONObject jsonObject) {
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        checkState |= 0x2;
                        if (checkState == 3) {
                            callBackChargeProducts(jsonArray, callback);
                        }
                        return;
                    }
                    JSONArray contentJsonAry = jsonObject.optJSONArray("data");
                    if (contentJsonAry.length() <= 0) {
                        checkState |= 0x2;
                        if (checkState == 3) {
                            callBackChargeProducts(jsonArray, callback);
                        }
                        return;
                    }
                    try {
                        for (int i1 = 0; i1 < contentJsonAry.length(); i1++) {
                            JSONObject json = contentJsonAry.getJSONObject(i1);
                            if(json != null){
                                jsonArray.put(json);
                            }
                        }
                        checkState |= 0x2;
                        if (checkState == 3) {
                            callBackChargeProducts(jsonArray, callback);
                        }
                    } catch (Throwable e) {
                    }

                }
            });
        }
    }

    /**
     * Wraps the merged array as {ret:1, msg:"finish", data:[...]} and reports code 1. This happens
     * even when a query returned ret 0. A null callback is skipped.
     */
    private void callBackChargeProducts(JSONArray array, DalrerioSdkCallback callback) {
        try {

            JSONObject json = new JSONObject();
            json.put("ret", 1);
            json.put("msg", "finish");
            json.put("data", array);
            if (callback != null) {
                callback.onFinished(1, json);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * 请求google进行支付操作
     *
     * @param context activity
     * @param data 支付参数
     */
    public void buy(final Activity context, final JSONObject data) {

        LogUtil.d(TAG + "buyManager start");
        // Failures are reported to the pay callback registered in GooglePlayModel, not to one
        // passed in by the caller. When none is registered, the branches close the loading dialog
        // instead.
        final DalrerioLoginCallback callback = GooglePlayModel.getInstance().getPayCallback();
        if (context == null) {
            LogUtil.d(TAG + "activity is null,buy fail");
            if (callback != null) {
                callback.onChargeFinished(0, MyCommon.jsonMsg(UIManager.getText("flow_os_buy_fail")));
                return;
            }else {
                MyCommon.closeLoadingDialog();
            }
            return;
        }
        // optString returns "" for a missing key, so isEmpty covers both a missing and a blank
        // productId.
        final String pid = data.optString("productId");
        if(pid.isEmpty()){
            Toast.makeText(context, "Payment err, retry again later", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onChargeFinished(0, MyCommon.jsonMsg(UIManager.getText("flow_os_buy_fail")));
            }
            // This branch closes the loading dialog even when a callback exists.
            MyCommon.closeLoadingDialog();
            String did = DeviceInfoModel.getInstance().getDeviceID(context);
            LogUtil.e(TAG + "-buy 传进来的pid为空", new Exception("-buy 传进来的pid为空, did:"+did));
            return;
        }
        // The id has to be in the type map, so the map must have been loaded before buying.
        if (!productTypeMap.containsKey(pid)){
            Toast.makeText(context, "Payment err, retry again later", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onChargeFinished(0, MyCommon.jsonMsg(UIManager.getText("flow_os_buy_fail")));
            }
            LogUtil.e(TAG + "-buy 传进来的pid不在产品列表内", new Exception("-buy 传进来的pid不在产品列表内, 传进来的pid:"+pid));
            return;
        }
        List<String> productIds = new ArrayList<String>();
        productIds.add(pid);

        final String skuType;
        String type = productTypeMap.get(pid);
        // Type "3" selects a subscription query. Every other type string, including an empty one,
        // selects an in-app query.
        if (type.equals("3")){
            skuType = "subs";
        }else {
            skuType = "inapp";
        }

        LogUtil.d(TAG + "getProductInfo start");
        GooglePlayModel.getInstance().getProductInfo(productIds, skuType, new DalrerioSdkCallback() {
            @Override
            public void onFinished(int i, JSONObject result) {
                // 1 is the success code from getProductInfo. Any other code falls through to the
                // failure report below.
                if (i == 1) {

                    try {
                        JSONArray ary = result.optJSONArray("data");
                        if (ary == null) {
                            if (callback != null) {
                                callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                            }else {
                                MyCommon.closeLoadingDialog();
                            }
                            return;
                        }

                        // Only the first product in the result is used. Its money, currency, num
                        // and productName are written into the caller's data object, which request
                        // then reads back. An empty array makes getJSONObject(0) throw, and the
                        // catch reports a failure.
                        data.put("money", ary.getJSONObject(0).optString("money"));
                        data.put("currency", ary.getJSONObject(0).optString("currency"));
                        data.put("num", ary.getJSONObject(0).optString("num"));
                        data.put("productName", ary.getJSONObject(0).optString("productName"));

                        // 支付咨询接口
                        String url = SdkUrlApi.HTTP + SdkUrlApi.SDK_DOMAIN + "/sdk/api/request";
                        // The same data object, now filled with the product details, becomes the
                        // order request body.
                        request(context, url, data, callback);

                    } catch (Throwable e) {
                        LogUtil.e("buy getProductInfo err", e);
                        if (callback != null) {
                            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                        }else {
                            MyCommon.closeLoadingDialog();
                        }
                    }

                    return;
                }
                if (callback != null) {
                    callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                }else {
                    MyCommon.closeLoadingDialog();
                }
            }
        });


    }
    /**
     * A failed order request goes to the pay callback; with none, the loading dialog closes.
     */
    private void chargeFailed(DalrerioLoginCallback callback, JSONObject json) {
        // Failure is always reported with code 0, together with the JSON built by the caller.
        if (callback != null) {
            callback.onChargeFinished(0, json);
        } else {
            MyCommon.closeLoadingDialog();
        }
    }

    private void request(final Activity activity, String url, final JSONObject data, final DalrerioLoginCallback callback) {
        // Read before the call so the values stay fixed for the async callback. pid and price are
        // used again in the final GooglePlayModel.buy call.
        final String pdata = data.optString("consume_ext");
        final String price = data.optString("money");
        final String currency = data.optString("currency");
        final String pid = data.optString("productId");
        LogUtil.d(TAG + "request order start");
        // Captured once. It is sent with the order, and the time decoded from the response must
        // equal it exactly.
        final long now = TimeUtil.unixTime();
        SdkApi.getInstance().requestGoogleOrder(activity, url, now, data, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, okhttp3.Call call, Response response, Object obj) {

                try {
                    JSONObject jsonCallback = new JSONObject();
                    if (obj == null) {
                        jsonCallback.put("ret", 0);
                        jsonCallback.put("msg", "request data is null");
                        chargeFailed(callback, jsonCallback);
                        return;
                    }
                    // The response body is parsed from obj's string form. Invalid JSON throws and
                    // is handled by the catch below.
                    JSONObject jsonObject = new JSONObject(String.valueOf(obj));
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Any ret other than 1 is a failed order: the server's msg is logged, and the
                    // user sees a generic failure toast.
                    if (ret != 1) {
                        LogUtil.e(TAG + "下单返回失败", new Exception(msg));
                        jsonCallback.put("ret", 0);
                        jsonCallback.put("msg", UIManager.getText("flow_os_buy_fail"));
                        Toast.makeText(activity, UIManager.getText("flow_os_buy_fail"), Toast.LENGTH_SHORT).show();
                        chargeFailed(callback, jsonCallback);
                        return;
                    }
                    JSONObject contentJson = jsonObject.optJSONObject("content");
                    if (contentJson == null) {
                        jsonCallback.put("ret", 0);
                        jsonCallback.put("msg", "request content is null");
                        Toast.makeText(activity, UIManager.getText("flow_os_buy_fail"), Toast.LENGTH_SHORT).show();
                        chargeFailed(callback, jsonCallback);
                        return;
                    }
                    contentJson.optString("order_sn");
                    contentJson.optString("store_pid");
                    String encrypted = contentJson.optString("data");
                    //解密

                    FmdszUtils utils = FmdszUtils.getFmdszUtils();
                    // The "data" field is decoded with FmdszUtils and split on "_^". Only the
                    // second segment is used, and it must hold at least three comma-separated
                    // fields: order id, price and time. For example, "X_^ord1,4.99,123" gives
                    // orderId "ord1", price "4.99" and time "123". A decoded string without "_^"
                    // makes the [1] index throw, which leads to the catch.
                    String decoded = utils.decode(encrypted);
                    String[] decodedArr = decoded.split("_\\^");
                    String decodeConfig = decodedArr[1];
                    String[] decodeConfigArr = decodeConfig.split(",");
                    if (decodeConfigArr.length < 3) {
                        jsonCallback.put("ret", 0);
                        jsonCallback.put("msg", "request data is err, size is:" + decodeConfigArr.length);
                        LogUtil.e("request data is err", new Throwable("size is " + decodeConfigArr.length));
                        Toast.makeText(activity, UIManager.getText("flow_os_buy_fail"), Toast.LENGTH_SHORT).show();
                        chargeFailed(callback, jsonCallback);
                        return;
                    }
                    String orderId = decodeConfigArr[0];
                    String decodePrice = decodeConfigArr[1];
                    String time = decodeConfigArr[2];
                    String nowStr = "" + now;
                    // The echoed time is compared as a string with the exact request time. In the
                    // example, now = 123 passes and now = 124 fails with "request time is err".
                    if (!nowStr.equals(time)) {
                        LogUtil.e("request time is err", new Throwable("request is " + now + ",decode time is " + time));
                        jsonCallback.put("ret", 0);
                        jsonCallback.put("msg", "request time is err");
                        Toast.makeText(activity, UIManager.getText("flow_os_buy_fail"), Toast.LENGTH_SHORT).show();
                        chargeFailed(callback, jsonCallback);
                        return;
                    }

                    SpUtil.getInstance().getSpData(activity, "login_uid", "login_uid");

                    // Passes the order on to Google Play billing. pid is given twice, and the
                    // decoded price is passed as a string next to the locally fetched price. No
                    // callback is made here on success.
                    GooglePlayModel.getInstance().buy(activity, orderId, pid, "", price, currency, pid, "" + decodePrice, pdata);
                } catch (Throwable e) {
                    LogUtil.e(TAG + "requestOrder err", e);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("ret", 0);
                        object.put("msg", UIManager.getText("flow_os_buy_fail"));
                        Toast.makeText(activity, UIManager.getText("flow_os_buy_fail"), Toast.LENGTH_SHORT).show();
                        chargeFailed(callback, object);
                    } catch (Throwable e1) {
                    }
                }
            }

            @Override
            public void onFailure(int code, okhttp3.Call call, String msg) {
                LogUtil.e("下单接口请求失败", new Throwable("msg:" + msg + ",code:" + code));
                try {
                    JSONObject object = new JSONObject();
                    object.put("ret", 0);
                    object.put("msg", UIManager.getText("flow_os_buy_fail"));
                    Toast.makeText(activity, UIManager.getText("flow_os_buy_fail"), Toast.LENGTH_SHORT).show();
                    chargeFailed(callback, object);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * 通知充值完成
     *
     * @param purchase 充值凭证
     */
    public void chargeFinish(String purchase) {
        // Passes the purchase string straight to GooglePlayModel.
        GooglePlayModel.getInstance().setChargeFinish(purchase);
    }

    /**
     * 恢复订单
     *
     * @param callback 返回数据
     */
    public void shopRecovery(DalrerioLoginCallback callback) {
        // In-app purchases and subscriptions are queried with the same callback and the same true
        // flag.
        GooglePlayModel.getInstance().queryPurchases(callback, true);
        GooglePlayModel.getInstance().qureyPurchases(callback, true, "subs");
    }

    public void getProductType() {
        // On success, the map is filled and the raw content array is cached. When obj is null, ret
        // is 0 or content is missing, the cached copy is loaded first. The exception thrown
        // afterwards only gets the case logged.
        SdkApi.getInstance().getProductsType(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, okhttp3.Call call, Response response, Object obj) {
                try {
                    if (obj == null) {
                        setProductTypeMap();
                        throw new Exception("getProductType 返回data为null");
                    }
                    JSONObject jsonObject = new JSONObject(String.valueOf(obj));
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        setProductTypeMap();
                        throw new Exception("getProductType ret为0");
                    }
                    JSONArray contentAry = jsonObject.optJSONArray("content");
                    if (contentAry == null) {
                        setProductTypeMap();
                        throw new Exception("getProductType ret为1但contentAry为null");
                    }
                    for (int i = 0; i < contentAry.length(); i++) {
                        JSONObject object = contentAry.optJSONObject(i);
                        if (object == null)
                            continue;
                        String id = object.optString("id");
                        String type = object.optString("type");
                        // A later entry with the same id overwrites an earlier one. Entries from
                        // earlier loads stay in place.
                        productTypeMap.put(id, type);
                    }
                    // The cache is written only after the whole array has been read, and it stores
                    // the server's content array exactly as received.
                    SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), "getProductType", "getProductType", contentAry.toString());
                } catch (Throwable e) {
                    LogUtil.e("-getProductType-onSucess-", "ParseJson err", e);
                }
            }

            @Override
            public void onFailure(int code, okhttp3.Call call, String msg) {
                LogUtil.e(TAG + "-getProductType-onFailure-", "request getProductsType Fail", new Throwable(msg));
                setProductTypeMap();
            }
        });
    }

    private void setProductTypeMap() {
        // Reads back the array that getProductType cached. An empty or missing value leaves the
        // map unchanged, and a parse error is logged and ignored.
        String data = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "getProductType", "getProductType");
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONArray contentAry = new JSONArray(data);
            for (int i = 0; i < contentAry.length(); i++) {
                JSONObject object = contentAry.optJSONObject(i);
                if (object == null)
                    continue;
                String id = object.optString("id");
                String type = object.optString("type");
                productTypeMap.put(id, type);
            }
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG + "-setProductTypeMap", e);
        }

    }
}
