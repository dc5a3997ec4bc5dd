/*
 * Sets up the AppLovin MAX SDK and gives one shared entry point for every ad format used by the
 * app. initSdk must run first: it saves the activity and sets the isInit flag and countryCode only
 * when the SDK's asynchronous initialization callback fires. The preload, show and close methods
 * each pass their arguments to the matching admodel singleton and catch every Throwable, so an ad
 * failure is logged and never reaches the caller. setAppLovinUserId and the banner code poll
 * isInit until the SDK is ready.
 */
package com.DalreRio.sdk.ad.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.DalreRio.sdk.ad.model.admodel.FlowSdkBannerAd;
import com.DalreRio.sdk.ad.model.admodel.FlowSdkInterstitialAd;
import com.DalreRio.sdk.ad.model.admodel.FlowSdkMRECsAd;
import com.DalreRio.sdk.ad.model.admodel.FlowSdkRewardAd;
import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.RC4;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.fragment.StartProtocolFragment;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * @desc  业务处理
 */
public class AppLovinModel { 
    private static final String TAG = "[AppLovinModel]";
    /**
     * Shared sequence used to build unique ad entity ids; it starts at 0, so the first id number
     * handed out is 1.
     */
    private static AtomicLong adAtomicId = new AtomicLong(0);
    /**
     * Stays empty until the SDK initialization callback stores the country code reported by the
     * configuration.
     */
    public static String countryCode = "";
    /**
     * Load states stored on ad entities: LOAD_INIT when a request starts, LOAD_SUCCESS after
     * onAdLoaded, LOAD_FAIL after a load or display failure.
     */
    public static class LoadState {
        public static int LOAD_INIT=0;
        public static int LOAD_SUCCESS = 1;
        public static int LOAD_FAIL = 2;
    }

    /**
     * Increments the counter and then returns the AtomicLong itself, not a copy of its value, so a
     * caller that concatenates it reads the counter as it stands at that moment, for example 1 on
     * the first call.
     */
    public static AtomicLong getAdAtomicId() {
        adAtomicId.getAndIncrement();
        return adAtomicId;
    }

    private static AppLovinModel instance = new AppLovinModel();
    private Activity mActivity = null;
    /**
     * Becomes true only inside the SDK initialization callback and is never reset; other code
     * waits on it before using the SDK.
     */
    private boolean isInit = false;
    // 获取单例引用
    public static AppLovinModel getInstance() {
        return instance;
    }

    private static AppLovinSdk appLovinInstance;
    public static AppLovinSdk getAppLovinInstance() {
        return appLovinInstance;
    }

    /**
     * Resolves the SDK key from channel configuration, creates the SDK with it, selects MAX
     * mediation and starts initialization; the callback then receives code 1 with {"ret":1} only
     * after initialization succeeds.
     */
    public void initSdk(Activity activity, DalrerioSdkCallback callback) {
        try {
            LogUtil.d(TAG + " initSdk start");
            mActivity = activity;
            String applovinEncode = MyCommon.getChannelXml(activity, "applovin.sdk.key");
            LogUtil.d( TAG + "applovinEncode read");
            AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings(activity);
            // 以 "\/" 结尾的 key 为 RC4 加密，需用 FLOW_APP_KEY 解密
            if(applovinEncode.endsWith("\\/")){
                // replace removes every occurrence of the two-character marker, not only the
                // trailing one, before the remaining text is RC4-decoded with the FLOW_APP_KEY
                // value.
                applovinEncode = applovinEncode.replace("\\/","");
                String flowAppKey = MyCommon.getChannelXml(activity, "FLOW_APP_KEY");
                applovinEncode = RC4.decodeRC4(applovinEncode,flowAppKey);
            }
            // Creates the SDK instance with the resolved key and settings; the later lookups pass
            // only the activity, so this call has to come first.
            appLovinInstance = AppLovinSdk.getInstance(applovinEncode, appLovinSdkSettings,
                    activity);

            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener()
            {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // Consent follows the stored acceptance of the start privacy prompt, set once
                    // initialization finishes, before the flag and the callback are updated.
                    AppLovinPrivacySettings.setHasUserConsent(SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW), activity);
                    LogUtil.d( TAG + "AppLovinSdkConfiguration init:" +configuration.getCountryCode());
                    countryCode = configuration.getCountryCode(); //"US" for the United States or "CN" for China
                    // Set before the callback runs, so waiting code sees the SDK as ready even if
                    // the callback throws.
                    isInit=true;
                    // An exception thrown by the caller's callback is swallowed here so it cannot
                    // break the SDK callback.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret",1);
                        callback.onFinished(1, jsonObject);
                    } catch (Throwable throwable){}
                }

            } );
        } catch (Throwable e){
            // If anything fails before initialization starts, the error is only logged: the
            // callback is never called and isInit stays false, so the polling loops in
            // setAppLovinUserId and banner display keep retrying.
            LogUtil.e( TAG +"initSdk", "catch crash err", e);
        }
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * @desc 插页广告预加载
     */
    public void preLoadFullAd(Activity activity, String pname, String unionId){
        try {
            FlowSdkInterstitialAd.getInstance().preloadInterstitialAd(activity, pname, unionId);
        }catch (Throwable throwable){
            LogUtil.e( TAG +"preLoadFullAd", "catch crash err", throwable);
        }
    }

    /**
     * @desc 激励广告预加载
     */
    public void preLoadRewardAd(Activity activity, String unionId, String pname){
        try {
            // Passes a null callback, so the caller gets no load result; call preloadRewardAd
            // directly to receive one.
            preloadRewardAd( activity, unionId, pname, null);
        }catch (Throwable throwable){
            LogUtil.e( TAG +"preLoadRewardAd", "catch crash err", throwable);
        }
    }
    /**
     * @desc 插页广告显示
     */
    public void showFullAd(Activity activity, String pname, String unionId, HashMap<String,Object> extra, DalrerioSdkCallback callback) {
        try {
            // If delegation throws, the error is only logged and this wrapper never calls the
            // callback.
            FlowSdkInterstitialAd.getInstance().showInterstitialAd(activity, pname, unionId, extra, callback);
        }catch (Throwable throwable){
            LogUtil.e( TAG +"showFullAd", "catch crash err", throwable);
        }
    }
    /**
     * @desc 激励广告显示
     */
    public void showReward(Activity activity, String unionId, String pname, HashMap<String,Object> extra, DalrerioSdkCallback callback) {

        try {
            FlowSdkRewardAd.getInstance().showReadAd( activity, unionId, pname, extra, callback);
        } catch (Throwable throwable){
            LogUtil.e( TAG + "showReward", "catch crash err", throwable);
        }

    }

    public void preloadRewardAd(Activity activity, String unionId, String pname,DalrerioDefCallback callback) {
        try {
            FlowSdkRewardAd.getInstance().preloadRewardAd(activity, unionId, pname,callback);
        } catch (Throwable throwable){
            LogUtil.e( TAG + "preloadRewardAd", "catch crash err", throwable);
        }

    }

    /**
     * pagr层banner 显示
     */
    public void pageBannerShow(Activity activity, List<HashMap<String,Object>> paramsList){
        try {
            FlowSdkBannerAd.getInstance().pageBannerAdShow(activity,paramsList);
        } catch (Throwable throwable){
            LogUtil.e( TAG + "pageBannerShow", "catch crash err", throwable);
        }
    }

    /**预加载广告
     *
     * @param activity
     * @param pname
     * @param unitId
     * @param width
     * @param height
     * @param x
     * @param y
     */
    public void preloadMRECsAd(Activity activity, String pname, String unitId, int width, int height, int x, int y) {
        try {
            FlowSdkMRECsAd.getInstance().preLoadMRECsAd(activity,pname,unitId,width,height,x,y);
        } catch (Throwable throwable){
            LogUtil.e( TAG + "preloadMRECsAd", "catch crash err", throwable);
        }
    }

    /**
     * 显示广告
     *
     * @param activity
     * @param pname
     * @param unitId
     * @param width
     * @param height
     * @param x
     * @param y
     * @param callback
     */
    public void showMRECsAd(Activity activity, String pname, String unitId, int width, int height, int x, int y, DalrerioSdkCallback callback){
        try {
            FlowSdkMRECsAd.getInstance().showMRECsAd(activity,pname,unitId,width,height,x,y,callback);
        } catch (Throwable throwable){
            LogUtil.e( TAG + "showMRECsAd", "catch crash err", throwable);
        }
    }

    public void closeMRECsAd(Activity activity, String pname, String unitId){
        try {
            FlowSdkMRECsAd.getInstance().closeMRECsAd(activity, pname, unitId);
        } catch (Throwable throwable){
            LogUtil.e( TAG + "closeMRECsAd", "catch crash err", throwable);
        }
    }
    /**
     * Re-posts itself to the main thread every 3000 ms until initialization has finished, then
     * sets the stored "login_uid" value as the SDK user identifier; it needs mActivity, which
     * initSdk sets.
     */
    public void setAppLovinUserId() {
        try {
            if(!isInit){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAppLovinUserId();
                    }
                },3000);
                return;
            }
            AppLovinSdk.getInstance(mActivity).setUserIdentifier(SpUtil.getInstance().getSpData(mActivity,"login_uid","login_uid"));
        } catch (Throwable throwable){
            LogUtil.e( TAG + "setAppLovinUserId err", throwable);
        }
    }
}
