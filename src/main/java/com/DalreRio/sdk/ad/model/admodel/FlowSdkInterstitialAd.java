/*
 * Loads and shows AppLovin MAX interstitial ads, keeping one entity per ad unit id in a static map
 * that is shared by every call. preloadInterstitialAd starts a load only when no entity exists for
 * the id. showInterstitialAd does one of three things: it shows a ready ad, it flags a loading
 * entity so the ad is shown once it loads, or it starts a new load with that flag set. Listeners
 * attached to each MaxInterstitialAd update the entity's state and upload analytics events. They
 * report the outcome to the caller's callback and remove the entity when a load or display fails
 * or the ad is hidden, so the next call for that id loads again.
 */
package com.DalreRio.sdk.ad.model.admodel;

import android.app.Activity;

import com.Encrypt1;
import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.ad.model.AppLovinModel;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.entity.FlowApplovinInterstitialAdEntity;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 插屏广告加载和显示
 */
public class FlowSdkInterstitialAd {

    private static final String TAG = "[FlowSdkInterstitialAd]";

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static FlowSdkInterstitialAd instance = new FlowSdkInterstitialAd();
    /**
     * Keyed by ad unit id, so it holds at most one entity per unit. An entry lives from the start
     * of a load until that load fails, a display fails or the ad is hidden, and while it is
     * present it blocks a second preload for the same id.
     */
    private static HashMap<String, FlowApplovinInterstitialAdEntity> interstitialAdEntityHashMap = new HashMap<>();

    /**
     * Every entity starts in LOAD_INIT with an id built from the app start time and an atomic
     * counter, such as "<start>_7". Its custom data is derived from that id, so revenue events and
     * showAd carry the same value. Putting it in the map replaces any earlier entry for the same
     * uniId.
     */
    private FlowApplovinInterstitialAdEntity createAdEntity(final String uniId) {
        final FlowApplovinInterstitialAdEntity adEntity = new FlowApplovinInterstitialAdEntity();
        adEntity.setId(DalrerioApplication.getStartTime() + "_" + AppLovinModel.getAdAtomicId());
        adEntity.setUniId(uniId);
        adEntity.setState(AppLovinModel.LoadState.LOAD_INIT);

        adEntity.setCustomData(MyCommon.getMaxCustomData(adEntity.getId()));
        interstitialAdEntityHashMap.put(uniId, adEntity);
        return adEntity;
    }

    /**
     * Returns the entity right after loadAd is called and before any listener fires. Callers can
     * therefore still set the show flag, callback and ext, and the callbacks read them later.
     */
    private FlowApplovinInterstitialAdEntity doLoadInterstitialAd(final Activity activity, final String pname, final String uniId) {
        final FlowApplovinInterstitialAdEntity adEntity = createAdEntity(uniId);
        adEntity.setPname(pname);
        // uniId is used directly as the MAX ad unit id.
        final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(uniId, activity);

        // "request" event; "3" is the interstitial ad type, the same value every callback JSON
        // below puts under adtype.
        AnalyticsUtils.getInstance().uploadEvent(adEntity.getId(), adEntity.getUniId(),
                "request", "", "", adEntity.getPname(), "3",
                "", "", "", "", "", "0");
        // Fires once per paid impression and passes the entity's custom data and id along with the
        // network's reported revenue and precision.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                // getFormat may return null; adFormat then stays empty, and every listener below
                // follows the same pattern.
                String adFormat = "";
                MaxAdFormat format =ad.getFormat();
                if (format != null) {
                    adFormat = format.getDisplayName();
                }

                AnalyticsUtils.getInstance().revenueEvent(adEntity.getCustomData(), "3",
                        adEntity.getPname(), ad.getNetworkName(),
                        ad.getNetworkPlacement(), ad.getRevenue(), adEntity.getUniId(),
                        adEntity.getId(), adFormat, ad.getRevenuePrecision());

            }
        });
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                String adFormat = "";
                MaxAdFormat format =maxAd.getFormat();
                if (format != null) {
                    adFormat = format.getDisplayName();
                }

                AnalyticsUtils.getInstance().uploadEvent(adEntity.getId(),
                        adEntity.getUniId(), "stuff",
                        "", "", adEntity.getPname(), "3", maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(),
                        "" + maxAd.getRevenue(), "", adFormat, "0");
                // The ad object is stored only here, so getMaxInterstitialAd returns null while
                // the entity is still in LOAD_INIT.
                adEntity.setMaxInterstitialAd(interstitialAd);
                adEntity.setState(AppLovinModel.LoadState.LOAD_SUCCESS);

                final MaxInterstitialAd maxInterstitialAd = adEntity.getMaxInterstitialAd();
                // The show flag is set only through showInterstitialAd. After a plain preload the
                // flag stays false, and the ad waits in the map in LOAD_SUCCESS until someone asks
                // to show it.
                if (adEntity.isShow() && maxInterstitialAd.isReady()) {
                    LogUtil.d(TAG+"showInterstitialAd start", "msg: pname"+adEntity.getPname()+", uniId:"+adEntity.getUniId());
                    adEntity.getMaxInterstitialAd().showAd(adEntity.getPname(), adEntity.getCustomData());
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, MaxError error) {
                AnalyticsUtils.getInstance().uploadEvent(adEntity.getId(), adEntity.getUniId(),
                        "err", "stuff", error.getMessage(),
                        adEntity.getPname(), "3", "", "", "", "", "", "0");
                // The raw MAX error code is turned into localized text, for example 204 gives
                // flow_os_load_ad_fail_msg2.
                int code = error.getCode();
                String msg = getString(code);
                adEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                adEntity.setMsg(msg);

                // The caller is told about the failure only if a show was requested; a preload
                // failure leaves just the "err" event.
                if (adEntity.isShow()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg", msg);
                        jsonObject.put("adtype", "3");
                        jsonObject.put("ext", adEntity.getExt());

                        DalrerioSdkCallback callback = adEntity.getCallback();
                        if (callback != null) {
                            callback.onFinished(0, jsonObject);
                        }
                    } catch (final Throwable tr) {
                    }
                }

                // Removing the entry lets the next preload or show for this id start a fresh load.
                interstitialAdEntityHashMap.remove(adEntity.getUniId());
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                // Closes the loading dialog as soon as the ad is on screen.
                MyCommon.closeLoadingDialog();

                String adFormat = "";
                MaxAdFormat format =maxAd.getFormat();
                if (format != null) {
                    adFormat = format.getDisplayName();
                }
                AnalyticsUtils.getInstance().uploadEvent(adEntity.getId(), adEntity.getUniId(),
                        "view",
                        "", "", adEntity.getPname(), "3", maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), "" + maxAd.getRevenue(),
                        "", adFormat, "0");
                // Recorded so that onAdHidden can compute how long the ad stayed on screen.
                adEntity.setStartTime(TimeUtil.unixTime());
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                // ret 1 marks a completed view. rst2 holds the FmdszUtils encoding of "3&"
                // followed by ext, and any exception here skips the callback without stopping the
                // play event below.
                try {
                    new Encrypt1();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 1);
                    jsonObject.put("msg", "");
                    jsonObject.put("adtype", "3");
                    jsonObject.put("ext", adEntity.getExt());
                    jsonObject.put("rst2", FmdszUtils.getFmdszUtils().encode("3" + "&" + adEntity.getExt()));

                    final DalrerioSdkCallback callback = adEntity.getCallback();
                    // The entry is removed before the callback runs. A show request made from
                    // inside the callback for the same id therefore starts a new load instead of
                    // reusing the spent ad.
                    interstitialAdEntityHashMap.remove(adEntity.getUniId());
                    if (callback != null) {
                        callback.onFinished(1, jsonObject);
                    }
                } catch (Throwable tr) {
                }

                String adFormat = "";
                MaxAdFormat format =maxAd.getFormat();
                if (format != null) {
                    adFormat = format.getDisplayName();
                }
                try {
                    // The duration is end minus start in TimeUtil.unixTime units; a start of 100
                    // and an end of 130 upload "30".
                    adEntity.setEntTime(TimeUtil.unixTime());
                    AnalyticsUtils.getInstance().uploadEvent(adEntity.getId(), adEntity.getUniId(),
                            "play",
                            "", "", adEntity.getPname(), "3", maxAd.getNetworkName(), maxAd.getNetworkPlacement(),
                            "" + maxAd.getRevenue(),
                            "" + (adEntity.getEntTime() - adEntity.getStartTime()),
                            adFormat, "0");

                } catch (final Throwable tr) {
                }
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                String adFormat = "";
                MaxAdFormat format =maxAd.getFormat();
                if (format != null) {
                    adFormat = format.getDisplayName();
                }

                // A "click" event is sent for every click, with the same fields as the "view"
                // event.
                AnalyticsUtils.getInstance().uploadEvent(adEntity.getId(), adEntity.getUniId(),
                        "click",
                        "", "", adEntity.getPname(), "3", maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(),
                        "" + maxAd.getRevenue(), "", adFormat, "0");
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
                // Unlike a load failure, this path always calls the callback, because showAd runs
                // only after a show request.
                AnalyticsUtils.getInstance().uploadEvent(adEntity.getId(), adEntity.getUniId(),
                        "err", "view", maxError.getMessage(),
                        adEntity.getPname(), "3", maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(),
                        "" + maxAd.getRevenue(), "", "", "0");
                adEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                adEntity.setMsg(maxError.getMessage());

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 0);
                    jsonObject.put("msg", adEntity.getMsg());
                    jsonObject.put("adtype", "3");
                    jsonObject.put("ext", adEntity.getExt());

                    DalrerioSdkCallback callback = adEntity.getCallback();
                    if (callback != null) {
                        callback.onFinished(0, jsonObject);
                    }
                } catch (final Throwable tr) {
                }
                // The entry is dropped, so the next show for this id loads a new ad.
                interstitialAdEntityHashMap.remove(adEntity.getUniId());
            }
        });

         /*-------------发起广告请求-----------*/
        interstitialAd.loadAd();
        // The entity returned here is already in the map; preloadInterstitialAd ignores it.
        return adEntity;
    }

    public static FlowSdkInterstitialAd getInstance() {
        return instance;
    }

    /**
     * Maps a MAX error code to localized text. -5001, -1 and any unlisted code share msg3, -1009
     * and -1001 share msg4, -1000 gives msg1 and 204 gives msg2.
     */
    private String getString(int code) {
        String msg = "";
        switch (code) {
            case 204:
                msg = UIManager.getText("flow_os_load_ad_fail_msg2");
                LogUtil.d(TAG+"NO_FILL 没有合适的广告,请不要频繁播放广告并稍后再重试");
                break;
            case -5001:
                msg = UIManager.getText("flow_os_load_ad_fail_msg3");
                LogUtil.d(TAG+"AD_LOAD_FAILED 广告加载失败,请稍后重试");
                break;
            case -1009:
                msg = UIManager.getText("flow_os_load_ad_fail_msg4");
                LogUtil.d(TAG+"NO_NETWORK 广告加载失败,请检查手机联网状态,联网后再重试");
                break;
            case -1:
                msg = UIManager.getText("flow_os_load_ad_fail_msg3");
                LogUtil.d(TAG+" UNSPECIFIED 广告加载失败,请稍后重试");
                break;
            case -1000:
                msg = UIManager.getText("flow_os_load_ad_fail_msg1");
                LogUtil.d(TAG+"NETWORK_ERROR 广告加载失败,请尝试切换网络再重试");
                break;
            case -1001:
                msg = UIManager.getText("flow_os_load_ad_fail_msg4");
                LogUtil.d(TAG+" NETWORK_TIMEOUT 广告加载超时,请尝试切换网络再重试");
                break;
            default:
                msg = UIManager.getText("flow_os_load_ad_fail_msg3");
                LogUtil.d(TAG+"default 广告加载失败,请稍后重试");
        }
        return msg;
    }

    /**
     * 预加载插屏广告
     *
     * @param activity
     * @param pname
     */
    public void preloadInterstitialAd(final Activity activity, final String pname,
                                      final String uniId) {
        // 广告加载中
        if (interstitialAdEntityHashMap.containsKey(uniId)) {
            LogUtil.d(TAG+"已经加载过该广告 广告id:" + uniId
                    + ", 无需再次加载");
            return;
        }

        // This line is reached only when no entity exists for uniId in any state, so at most one
        // load runs per ad unit.
        LogUtil.d(TAG+"start PreLoad Inter", "msg:unId:"+uniId);
        doLoadInterstitialAd(activity, pname, uniId);
    }


    /**
     * 显示插屏广告，
     * 如果存在对应的广告实体，则立即显示；
     * 如果没有广告实体，则加载并立即显示
     */
    public void showInterstitialAd(final Activity activity, final String pname,
                                   final String uniId,
                                   final HashMap<String, Object> params,
                                   final DalrerioSdkCallback requestAdCallback) {
        // ext comes from the "ext" entry of params through toString. It stays empty when params is
        // null or has no such key.
        String ext = "";
        try {
            if (params != null) {
                Object extObj = params.get("ext");
                if (extObj != null) {
                    ext = extObj.toString();
                }
            }
        } catch (Throwable tr) {
        }

        // 无广告实体，则加载并显示
        if (!interstitialAdEntityHashMap.containsKey(uniId)) {
            // The entity is created with pname and loadAd() is started before show, callback and
            // ext are set. The listener reads these fields only when it fires, so onAdLoaded and
            // onAdLoadFailed see the values set here.
            FlowApplovinInterstitialAdEntity adEntity = doLoadInterstitialAd(activity, pname, uniId);
            adEntity.setShow(true);
            adEntity.setCallback(requestAdCallback);
            adEntity.setPname(pname);
            adEntity.setExt(ext);
            return;
        }

        FlowApplovinInterstitialAdEntity adEntity = interstitialAdEntityHashMap.get(uniId);
        if (adEntity == null) {
            return;
        }

        // The latest show call overwrites the callback, ext and pname, so an earlier caller
        // waiting on this entity no longer receives the result.
        adEntity.setCallback(requestAdCallback);
        adEntity.setExt(ext);
        adEntity.setPname(pname);

        // 对应的广告实体已经拉取过广告
        if (adEntity.getState() == AppLovinModel.LoadState.LOAD_SUCCESS) {
            final MaxInterstitialAd maxInterstitialAd = adEntity.getMaxInterstitialAd();
            // A loaded ad that is no longer ready is dropped, and the nested call loads a fresh
            // one and shows it.
            if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                String customData = adEntity.getCustomData();
                LogUtil.d(TAG+"showInterstitialAd start", "msg: pname"+pname+", uniId:"+uniId);
                // The caller's pname is passed as the placement. The result arrives later through
                // onAdDisplayed, onAdHidden or onAdDisplayFailed.
                maxInterstitialAd.showAd(pname, customData);
            } else {
                interstitialAdEntityHashMap.remove(uniId);
                // After the remove, containsKey is false, so this call takes the load-and-show
                // branch and does not recurse again.
                showInterstitialAd(activity, pname, uniId, params, requestAdCallback);
            }
            return;
        }

        // 广告还在加载中，加载完成后显示
        if (adEntity.getState() == AppLovinModel.LoadState.LOAD_INIT) {
            // Only the flag is set here; onAdLoaded sees it and shows the ad, or onAdLoadFailed
            // reports the failure to this call's callback.
            adEntity.setShow(true);
            return;
        }
        // Any other state is reported as a failure with code 0. The state itself goes under ret
        // and the stored message under msg, and exceptions are swallowed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", adEntity.getState());
            jsonObject.put("msg", adEntity.getMsg());
            adEntity.getCallback().onFinished(0, jsonObject);
        } catch (final Throwable tr) {
        }
    }

}
