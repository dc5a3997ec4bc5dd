/*
 * Wraps the AppsFlyer SDK as a process-wide singleton. initSdk decodes the dev key and registers a
 * conversion listener, and startSdk starts tracking. The other methods turn first-open, ad,
 * registration, login and custom events into AppsFlyer logEvent calls. When usable conversion data
 * arrives, the listener passes attribution to FlowInviteStateManage and records isGetConversion
 * both in memory and in preferences under "FlowInviteStateManageSpKey". bindInvite later reads
 * that stored flag back and, once an API region is known, asks the server to bind the user.
 * initSdk is called before startSdk so the key and listener are registered when tracking starts.
 */
package com.DalreRio.sdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.ad.model.AppLovinModel;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.RC4;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.entity.FLowAdAnalyticsEntity;
import com.DalreRio.sdk.netword.IntenetUtil;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.FlowInviteStateManage;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.ui.UIManager;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowAppFlyerAnalytics {
    private final static String TAG = "[FlowAppFlyerAnalytics]";

    private static class Event {
        public final static String FIRST_OPEN = "first_open";
    }

    private String campaign = "";
    private String mediaSource = "";
    private String afAdId = "";
    /**
     * Set to true by the conversion listener. bindInvite overwrites it with the value stored in
     * preferences, so a conversion recorded in an earlier launch still leads to a bind request.
     */
    private boolean isGetConversion = false;

    public boolean isGetConversion() {
        return isGetConversion;
    }

    public static FlowAppFlyerAnalytics getInstance() {
        return instance;
    }

    /**
     * Any Throwable from AppsFlyerLib leaves uid as the empty string, so callers never receive an
     * exception from this method.
     */
    public String getUid() {
        String uid = "";
        try {
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(DalrerioApplication.getApp());
        } catch (Throwable ignored) {
        }
        return uid;
    }

    /**
     * Created when the class loads. getInstance above can read it because static fields are
     * initialised before any static method of the class runs.
     */
    private static FlowAppFlyerAnalytics instance = new FlowAppFlyerAnalytics();
    /**
     * Holds the decoded key after initSdk. It stays null if the resource lookup or decoding throws
     * before the assignment.
     */
    private String appflyerDevKey;

    public void initSdk(final Context context) {
        try {
            // The dev key is stored RC4-encrypted in resources
            String appflyerDevKey = context.getString(UIManager.getString(context, "flow_app_flyer_dev_key"));
            // The resource value is passed through RC4.decodeRC4 with the channel's FLOW_APP_KEY
            // entry as the second argument. The result replaces the local before it is stored in
            // the field and handed to AppsFlyer.
            appflyerDevKey = RC4.decodeRC4(appflyerDevKey, MyCommon.getChannelXml(context, "FLOW_APP_KEY"));
            this.appflyerDevKey = appflyerDevKey;

            // A failure in lookup, decoding or init is swallowed, so a bad key leaves AppsFlyer
            // without this listener and the caller is not notified.
            AppsFlyerLib.getInstance().init(appflyerDevKey, new AppsFlyerConversionListener() {

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    LogUtil.d(TAG + "AppsFlyerConversionListener onAppOpenAttribution map:" + map.toString());
                }

                @Override
                public void onAttributionFailure(String message) {
                    LogUtil.d(TAG + "AppsFlyerConversionListener onAttributionFailure msg:" + message);
                }

                @Override
                public void onConversionDataFail(String message) {
                    LogUtil.d(TAG + "AppsFlyerConversionListener onConversionDataFail msg:" + message);
                }

                @Override
                public void onConversionDataSuccess(Map<String, Object> msg) {
                    LogUtil.d(TAG + "AppsFlyerConversionListener onConversionDataSuccess map:" + msg.toString());
                    try {
                        // This first read uses the context captured from initSdk, and the later
                        // reads use the application context. All reads use the same preference
                        // name.
                        final String media_source = SpUtil.getInstance().getSpData(context, "FlowInviteStateManageSpKey", "media_source");
                        if (!TextUtils.isEmpty(media_source)) {
                            // Stored attribution data takes precedence over the conversion data
                            String af_sub1 = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "af_sub1");
                            String campaign_1 = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "campaign");
                            String af_sub2 = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "af_sub2");
                            // Only the four stored keys are forwarded. Any other fields AppsFlyer
                            // sent in msg are dropped on this path.
                            Map<String, Object> map = new ConcurrentHashMap<>();
                            map.put("media_source", media_source);
                            map.put("af_sub1", af_sub1);
                            map.put("campaign", campaign_1);
                            map.put("af_sub2", af_sub2);
                            // Both branches pass state 1. Persisting the flag lets bindInvite act
                            // on this conversion in later launches.
                            FlowInviteStateManage.getInstance().setState(1, map);
                            isGetConversion = true;
                            SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "isGetConversion", true);
                        } else {
                            // Without a media_source key the conversion data is ignored: no state
                            // is set and isGetConversion is left unchanged.
                            if (msg.containsKey("media_source")) {
                                FlowInviteStateManage.getInstance().setState(1, msg);
                                isGetConversion = true;
                                SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "isGetConversion", true);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }, context);
        } catch (Throwable ignored) {
        }
    }

    public void startSdk(Context context) {
        try {
            // Tracking is started before debug logging is turned off. Errors from either call are
            // swallowed.
            AppsFlyerLib.getInstance().start(context);
            AppsFlyerLib.getInstance().setDebugLog(false);
        } catch (Throwable ignored) {
        }

    }

    public String getCampaign() {
        return campaign;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public String getAfAdId() {
        return afAdId;
    }

    /**
     * Logs the first_open event with f as its only parameter. appId is fetched only for the
     * success log line.
     */
    public void startEvent(final String f) {
        Map<String, Object> eventValue = new HashMap<>();
        String appId = MyCommon.getAppID(DalrerioApplication.getApp());
        eventValue.put("f", f);
        AppsFlyerLib.getInstance().logEvent(DalrerioApplication.getApp(), Event.FIRST_OPEN, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG + "startEvent onSuccess app_id:" + appId + ", f:" + f);
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.d(TAG + "adView onError code:" + i + ", msg:" + s);
            }
        });
    }

    /**
     * Builds an af_ad_view event with revenue in USD, the AppLovinModel country code and the ad
     * unit id. adType is a numeric code string: "3" interstitial, "6" rewarded_video, "4" banner,
     * "5" native. Any other code sends the event without af_adrev_ad_type. A null adType throws in
     * the switch and nothing is logged.
     */
    public void adView(FLowAdAnalyticsEntity adEntity, final String adType, final String adUnitId, double revenue) {
        try {

            Map<String, Object> eventValue = new HashMap<>();
            switch (adType) {
                case "3": {
                    eventValue.put("af_adrev_ad_type", "interstitial");
                }
                break;
                case "6": {
                    eventValue.put("af_adrev_ad_type", "rewarded_video");
                }
                break;
                case "4": {
                    eventValue.put("af_adrev_ad_type", "banner");
                }
                break;
                case "5": {
                    eventValue.put("af_adrev_ad_type", "native");
                }
                break;
            }

            eventValue.put("af_currency", "USD");
            eventValue.put("af_revenue", revenue);
            eventValue.put("af_country", AppLovinModel.countryCode);
            eventValue.put("ad_unit", adUnitId);
            // The placement lookup has its own catch, so a null adEntity or map still lets the
            // event be sent, just without a placement.
            try {
                eventValue.put("placement", adEntity.getMap().get("pname"));
            } catch (Throwable ignored) {
            }
            AppsFlyerLib.getInstance().logEvent(DalrerioApplication.getApp(), "af_ad_view", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG + "adView onSuccess adType:" + adType + ", adUnitId:" + adUnitId);
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.d(TAG + "adView onError code:" + i + ", msg:" + s);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same ad type mapping as adView but sends only the type and currency, with no
     * revenue, country or ad unit.
     */
    public void adClick(FLowAdAnalyticsEntity adEntity, String adType, String adUnitId) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            switch (adType) {
                case "3": {
                    eventValue.put("af_adrev_ad_type", "interstitial");
                }
                break;
                case "6": {
                    eventValue.put("af_adrev_ad_type", "rewarded_video");
                }
                break;
                case "4": {
                    eventValue.put("af_adrev_ad_type", "banner");
                }
                break;
                case "5": {
                    eventValue.put("af_adrev_ad_type", "native");
                }
                break;
            }

            eventValue.put("af_currency", "USD");
            AppsFlyerLib.getInstance().logEvent(DalrerioApplication.getApp(), "af_ad_click", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.d(TAG + "adClick onError code:" + i + ", msg:" + s);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends af_complete_registration with the channel and user id. This method has no try/catch,
     * so any exception from the AppsFlyer call reaches the caller.
     */
    public void registerEvent(String channel, String uid) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method", channel);
        eventValue.put("af_customer_user_id", uid);
        AppsFlyerLib.getInstance().logEvent(DalrerioApplication.getApp(), "af_complete_registration", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                LogUtil.d(TAG + "registerEvent onError code:" + i + ", msg:" + s);
            }
        });
    }

    /**
     * Unlike registerEvent, the channel goes under af_param_1. There is again no try/catch around
     * the call.
     */
    public void loginEvent(String channel, String uid) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_param_1", channel);
        eventValue.put("af_customer_user_id", uid);
        AppsFlyerLib.getInstance().logEvent(DalrerioApplication.getApp(), "af_login", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                LogUtil.d(TAG + "loginEvent onError code:" + i + ", msg:" + s);
            }
        });
    }

    /**
     * Turns a flat JSON object string into event parameters and converts every value with
     * toString. For example, {"level":3,"tags":["a"]} becomes level="3" and tags="["a"]". Empty or
     * null params sends the event with no parameters. Malformed JSON throws before logEvent, so
     * the event is dropped silently.
     */
    public void customerEvent(final String key, String params) {
        try {

            Map<String, Object> eventValue = new HashMap<>();
            if (!TextUtils.isEmpty(params)) {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String paramKey = it.next();
                    // opt on a key taken from keys() returns the stored value. A JSON null arrives
                    // as JSONObject.NULL and is sent as the text "null".
                    String value = jsonObject.opt(paramKey).toString();
                    eventValue.put(paramKey, value);
                }
            }
            AppsFlyerLib.getInstance().logEvent(DalrerioApplication.getApp(), key, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.d(TAG + "customerEvent onError code:" + i + ",msg:" + s);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Asks the server to bind the current user with type "2". Success is ignored, and a failure is
     * only logged, with no retry.
     */
    private void requestBindUser() {
        SdkApi.getInstance().bindUser("2", new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int type, Call call, Response response, Object object) {

            }

            @Override
            public void onFailure(int type, Call call, String message) {
                LogUtil.e(TAG + "bindUser type2 fail", new Throwable(message));
            }
        });
    }

    /**
     * Reloads isGetConversion from preferences, replacing the in-memory value, and does nothing
     * unless a conversion was recorded. While the API region is empty, it re-posts itself every
     * 3000 ms with no limit. Once a region appears, that call sends one bind request.
     */
    public void bindInvite() {
        isGetConversion = SpUtil.getInstance().getBoolean(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "isGetConversion");
        LogUtil.d(TAG + "bindInvite isGetConversion:" + isGetConversion);
        if (isGetConversion) {
            if (TextUtils.isEmpty(IntenetUtil.getApiRegion())) {//没有获取到接口地址 就延后3秒请求
                // A new main-looper Handler is created for each retry, so every retry runs on the
                // main thread whatever thread made the first call.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindInvite();
                    }
                }, 3000);
            } else {
                LogUtil.d(TAG + "bindInvite start");
                requestBindUser();
            }
        }
    }
}
