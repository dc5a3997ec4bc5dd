/*
 * Builds and sends the requests to the SDK server. Most calls go through post, which merges the
 * common fields from params with the call's own key/value pairs and posts them as a form. The four
 * flow* calls go through event instead, which puts the same map plus device info into one JSON
 * string and sends it by GET. A request that cannot be sent ends in fail, which delivers
 * onFailure(-1) on the main looper. Such a request is one that throws while being built or
 * started, or, for event, testGet and testPut, one for which the client returns null. The token
 * and uid are read from shared preferences on every call, so each request carries whatever login
 * was saved last.
 */
package com.DalreRio.sdk.netword;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.commom.ApkInfo;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.DeviceInfoModel;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.entity.OkHttpInfo;
import com.DalreRio.sdk.push.FlowFirebaseMessageUtil;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to the SDK's own server. Each one carries the login token, uid, device id, app id and
 * app version. Hosts are read at call time: HTTP + SDK_DOMAIN, never a region prefix.
 */
public class SdkApi {
    private static final String TAG = "[SdkApi]";
    private static final SdkApi instance = new SdkApi();
    /**
     * This shared-preferences file holds the invite attribution values that bindUser sends.
     */
    private static final String INVITE_SP = "FlowInviteStateManageSpKey";

    public static SdkApi getInstance() {
        return instance;
    }

    private static String host(String path) {
        return SdkUrlApi.HTTP + SdkUrlApi.SDK_DOMAIN + path;
    }

    private static String sp(String file, String key) {
        return SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), file, key);
    }

    /** The common user/device fields plus the given key/value pairs; null values go as "". */
    private static HashMap<String, Object> params(Object... kv) {
        Context c = DalrerioApplication.getApp();
        HashMap<String, Object> m = new HashMap<>();
        m.put("token", sp("login_token", "login_token"));
        m.put("uid", sp("login_uid", "login_uid"));
        m.put("did", DeviceInfoModel.getInstance().getDeviceID(c));
        m.put("appid", MyCommon.getAppID(c));
        m.put("appv", ApkInfo.getApkVersion(c));
        m.put("country", Locale.getDefault().getCountry());
        // Pairs are read two at a time, and an odd last key with no value is dropped. Call pairs
        // are put after the common fields, so a pair can replace one. For example, tokenLogin's
        // "token" pair overrides the saved login token.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // A null key becomes the key "null", because String.valueOf is used.
            m.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    /** A request that could not be sent still ends in onFailure, on the main looper like the others. */
    private static void fail(OkHttpInterface.CallBack cb, Throwable e) {
        LogUtil.d(TAG + "request not sent: " + e);
        // Posting, rather than calling directly, keeps onFailure out of the caller's stack and on
        // the main thread. Anything the callback throws is swallowed there so it cannot break the
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                cb.onFailure(-1, null, "request not sent");
            } catch (Throwable ignored) {
            }
        });
    }

    private void post(String url, OkHttpInterface.CallBack cb, Object... kv) {
        try {
            // Anything thrown while reading preferences or device info, or while starting the
            // request, ends in fail instead of reaching the caller.
            OkHttpClientInstance.getInstance().post(url, params(kv), cb);
        } catch (Throwable e) {
            fail(cb, e);
        }
    }

    /** Events go as GET ?x=<JSON of the common fields, the event fields and the device info>. */
    private void event(String path, OkHttpInterface.CallBack cb, Object... kv) {
        try {
            // The map is converted to JSON, so nested values such as the params HashMap or a
            // JSONArray go as nested JSON.
            JSONObject x = new JSONObject(params(kv));
            x.put("di", DeviceInfo.getFlowDeviceInfo());
            // A null return from the client is turned into a throw, so it takes the same fail path
            // as an exception.
            if (OkHttpClientInstance.getInstance().adEventGetRequest(host(path), x.toString(), null, cb) == null) {
                throw new IllegalStateException(path);
            }
        } catch (Throwable e) {
            fail(cb, e);
        }
    }

    public void tokenLogin(Activity activity, String token, String loginEvent, long startTime, OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.TOKEN_LOGIN), cb, "token", token, "login_type", loginEvent, "time", startTime);
    }

    public void getUserInfo(Activity activity, String token, String loginType, String projectId, long startTime, OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.USER_INFO), cb, "id_token", token, "login_type", loginType, "project_id", projectId, "time", startTime);
    }

    public void updateUserInfo(String displayName, String photoUrl, JSONArray list, String url, String projectId, long score, OkHttpInterface.CallBack cb) {
        // The endpoint is whatever URL the caller passes, not one built from host.
        post(url, cb, "display_name", displayName, "photo_url", photoUrl, "friends", list, "project_id", projectId, "score", score);
    }

    public void leaderBoardQuery(String offset, String size, String previous, String type, String nextKey, String url, OkHttpInterface.CallBack cb) {
        post(url, cb, "offset", offset, "size", size, "previous", previous, "type", type, "next_key", nextKey);
    }

    public void getStorageUrl(String gameRoleId, OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.GET_STORAGE_URL), cb, "role_id", gameRoleId);
    }

    /** The blob comes back as byte[]; a 404 (nothing saved) reaches onFailure with code 404. */
    public void testGet(String url, OkHttpInterface.CallBack cb) {
        // A null return means the request was never made. The caller still hears of it as
        // onFailure with code -1 on the main looper.
        if (OkHttpClientInstance.getInstance().getTest(url, new OkHttpInfo(), cb) == null) {
            fail(cb, new IllegalArgumentException(url));
        }
    }

    public void testPut(byte[] data, String url, OkHttpInterface.CallBack cb) {
        if (OkHttpClientInstance.getInstance().put(url, data, new OkHttpInfo(), cb) == null) {
            fail(cb, new IllegalArgumentException(url));
        }
    }

    public void getProductsType(OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.PRODUCT_TYPE), cb);
    }

    /** Every key of the game's charge data goes along, plus time=now. */
    public void requestGoogleOrder(Activity activity, String url, long now, JSONObject data, OkHttpInterface.CallBack cb) {
        // The array has two slots per charge-data key plus two for time. With 3 keys that is 8
        // slots, and time fills slots 6 and 7, so no slot stays empty.
        Object[] kv = new Object[data.length() * 2 + 2];
        int i = 0;
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            kv[i++] = k;
            kv[i++] = data.opt(k);
        }
        kv[i++] = "time";
        // time goes in last, so it replaces any "time" key in the charge data.
        kv[i] = now;
        post(url, cb, kv);
    }

    public void responseGoogleOrder(String orderId, String productId, String purchaseToken, String storeOrderId, OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.RESPONSE_G_ORDER), cb, "order_sn", orderId, "product_id", productId, "purchase_token", purchaseToken, "store_order_id", storeOrderId);
    }

    public void finishOrder(String orderSn, OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.FINIS_ORDER), cb, "order_sn", orderSn);
    }

    /** type "1" binds the push token, "2" the invite attribution saved from AppsFlyer. */
    public void bindUser(String type, OkHttpInterface.CallBack cb) {
        try {
            // getToken and the preference reads run while the arguments are being built, before
            // post is entered. The outer try makes a throw from any of them also end in fail.
            post(host(SdkUrlApi.URL.BIND_PUSH), cb, "type", type, "push_token", FlowFirebaseMessageUtil.getInstance().getToken(),
                    "media_source", sp(INVITE_SP, "media_source"), "af_sub1", sp(INVITE_SP, "af_sub1"),
                    "campaign", sp(INVITE_SP, "campaign"), "af_sub2", sp(INVITE_SP, "af_sub2"));
        } catch (Throwable e) {
            fail(cb, e);
        }
    }

    public void getInvites(String mediaSource, long time, OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.GET_INVITES), cb, "media_source", mediaSource, "time", time);
    }

    public void getInviteInfo(String type, String mediaSource, String extra, OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.GET_INVITES_INFO), cb, "type", type, "media_source", mediaSource, "extra", extra);
    }

    public void validInvite(OkHttpInterface.CallBack cb) {
        post(host(SdkUrlApi.URL.VALID_INVITE), cb);
    }

    /** The device id travels as "did" with the common fields. */
    public void checkWhiteDevice(OkHttpInterface.CallBack cb) {
        // The path is written inline here rather than read from SdkUrlApi.URL.
        post(host("/sdk/api/checkWhiteDevice"), cb);
    }

    // The event URLs are built here, not read from SdkUrlApi.URL, whose copies keep the host of the
    // moment that class was loaded.
    public void flowStart(int category, OkHttpInterface.CallBack cb) {
        // The category goes as field "f". LifecycleTest looks for "f":3 after the app comes back
        // from the background.
        event("/flowsdk/start", cb, "f", category);
    }

    public void flowAdEvent(String union, String code, String event, HashMap<String, String> map, OkHttpInterface.CallBack cb) {
        // The extra map is sent under "params" and ends up as a nested JSON object inside x.
        event("/flowsdk/ad", cb, "union", union, "code", code, "event", event, "params", map);
    }

    public void flowSdkEvent(String event, HashMap<String, String> params, OkHttpInterface.CallBack cb) {
        event("/flowsdk/event", cb, "event", event, "params", params);
    }

    public void flowAppEvent(String eventName, HashMap<String, String> params, OkHttpInterface.CallBack cb) {
        event("/flowapp/event", cb, "event", eventName, "params", params);
    }
}
