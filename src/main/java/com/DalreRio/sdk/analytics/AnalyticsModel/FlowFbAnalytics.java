/*
 * Wraps the Facebook AppEventsLogger as a singleton. It forwards app activation, login, sign-up,
 * ad impression, ad click and custom events to the logger as Bundles of string parameters. initSdk
 * creates the logger once. Every other method uses the logger inside a catch-all, so a call made
 * before initSdk hits a null logger and the event is dropped without any error reaching the
 * caller.
 */
package com.DalreRio.sdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.commom.DeviceInfoModel;
import com.DalreRio.sdk.commom.LogUtil;
import com.facebook.appevents.AppEventsLogger;

import java.util.Iterator;

import org.json.JSONObject;

public class FlowFbAnalytics {
    private final static String TAG = "[FlowFbAnalytics]";

    /**
     * Created lazily by initSdk and never reset. Until then, every logging method fails inside its
     * own catch.
     */
    private AppEventsLogger logger;

    public static FlowFbAnalytics getInstance() {
        return instance;
    }

    private static FlowFbAnalytics instance = new FlowFbAnalytics();

    public void initSdk(Context context) {
        try {
            LogUtil.d(TAG + "initSdk start");
            // The null check means only the context from the first successful call is used. Later
            // initSdk calls keep that logger.
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            LogUtil.d(TAG + "initSdk finish");
        } catch (Throwable throwable) {
            LogUtil.e(TAG + "initSdk", throwable);
        }
    }


    /**
     * Flattens a JSON object string into a Bundle and stores every value as a string, so
     * {"coins":50} gives coins="50". Empty or null params logs the event with an empty bundle.
     * Malformed JSON, or a null logger, drops the event silently.
     */
    public void uploadCustomEvent(String key, String params) {
        try {
            LogUtil.d(TAG + "uploadCustomEvent start");
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(params)) {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String paramKey = it.next();
                    Object value = jsonObject.opt(paramKey);
                    if (value != null) {
                        bundle.putString(paramKey, value.toString());
                    }
                }
            }
            logger.logEvent(key, bundle);
            LogUtil.d(TAG + "uploadCustomEvent finish eventName:" + key + ",params:" + bundle.toString());

        } catch (Throwable ignored) {
        }

    }

    /**
     * Sends fb_mobile_activate_app and then start. Both carry the same bundle, with the device id
     * under did.
     */
    public void activatedApp() {
        LogUtil.d(TAG + "ActivatedApp start");
        try {
            String deviceID = DeviceInfoModel.getInstance().getDeviceID(DalrerioApplication.getApp());
            Bundle param = new Bundle();
            param.putString("did", deviceID);
            logger.logEvent("fb_mobile_activate_app", param);
            logger.logEvent("start", param);
            LogUtil.d(TAG + "ActivatedApp finish");
        } catch (Throwable ignored) {
        }
    }

    /**
     * The channel is stored under fb_registration_method, the same key signUpEvent uses, alongside
     * uid.
     */
    public void loginEvent(String channel, String uid) {
        LogUtil.d(TAG + "loginEvent start");
        try {
            Bundle param = new Bundle();
            param.putString("fb_registration_method", channel);
            param.putString("uid", uid);
            logger.logEvent("login", param);
            LogUtil.d(TAG + "loginEvent finish");
        } catch (Throwable ignored) {
        }
    }

    /**
     * regtime is passed through as given, with no format check.
     */
    public void signUpEvent(String channel, String uid, String regtime) {
        LogUtil.d(TAG + "signUpEvent start");
        try {
            Bundle param = new Bundle();
            param.putString("fb_registration_method", channel);
            param.putString("uid", uid);
            param.putString("regtime", regtime);
            logger.logEvent("fb_mobile_complete_registration", param);
            LogUtil.d(TAG + "signUpEvent finish");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps the numeric adType code to ad_type as FlowAppFlyerAnalytics does: "3" interstitial, "6"
     * rewarded_video, "4" banner, "5" native. An unknown code still logs AdImpression with an
     * empty bundle. A null adType throws and nothing is logged.
     */
    public void adView(String adType, String adUnitId) {
        try {
            Bundle eventValue = new Bundle();
            switch (adType) {
                case "3": {
                    eventValue.putString("ad_type", "interstitial");
                }
                break;
                case "6": {
                    eventValue.putString("ad_type", "rewarded_video");
                }
                break;
                case "4": {
                    eventValue.putString("ad_type", "banner");
                }
                break;
                case "5": {
                    eventValue.putString("ad_type", "native");
                }
                break;
            }
            logger.logEvent("AdImpression", eventValue);
            LogUtil.d(TAG + "adView Success");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same code mapping and null handling as adView but logs AdClick.
     */
    public void adClick(String adType, String adUnitId) {
        try {
            Bundle eventValue = new Bundle();
            switch (adType) {
                case "3": {
                    eventValue.putString("ad_type", "interstitial");
                }
                break;
                case "6": {
                    eventValue.putString("ad_type", "rewarded_video");
                }
                break;
                case "4": {
                    eventValue.putString("ad_type", "banner");
                }
                break;
                case "5": {
                    eventValue.putString("ad_type", "native");
                }
                break;
            }
            logger.logEvent("AdClick", eventValue);
            LogUtil.d(TAG + "adClick Success");
        } catch (Throwable ignored) {
        }
    }
}
