/*
 * Loads and shows AppLovin MAX rewarded ads through a singleton that keeps one wrapper entity per
 * ad unit id in a static map. Preloading, showing and every listener callback share that map.
 * preloadRewardAd and showReadAd both go through doLoadRewardAd. It creates and registers the
 * entity, wires the revenue and lifecycle listeners, starts the load and arms a 60-second timeout.
 * The entity's state and show flag decide each callback's behaviour: LOAD_FAIL makes later
 * callbacks bail out, and the show flag chooses between showing at once and only reporting the
 * load result. Results reach the caller's callback as JSON with ret, msg and adtype, and entries
 * leave the map on failure, timeout or when the ad closes.
 */
package com.DalreRio.sdk.ad.model.admodel;

import android.app.Activity;
import android.os.Handler;

import com.Encrypt1;
import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.ad.model.AppLovinModel;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.entity.FlowApplovinRewardAdEntity;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 激励视频广告
 */
public class FlowSdkRewardAd {
    private final static String TAG = "[FlowSdkRewardAd]";
    /**
     * Eagerly created singleton, so every caller shares the same handler and the same entity map.
     */
    private static FlowSdkRewardAd instance = new FlowSdkRewardAd();
    /**
     * One entity per unit id. While an entry exists, a second preload of that unit is refused, so
     * removing the entry is what allows the unit to be loaded again.
     */
    private static HashMap<String, FlowApplovinRewardAdEntity> flowApplovinRewardAdEntityHashMap = new HashMap<>();
    /**
     * Used only to post the 60-second load timeout from doLoadRewardAd.
     */
    private Handler handler = new Handler();

    public static FlowSdkRewardAd getInstance() {
        return instance;
    }

    /**
     * Starts a load without showing. The optional callback is told the load outcome by onAdLoaded
     * or onAdLoadFailed. pname is only used for the analytics events and is never stored on the
     * entity, so showReadAd must set it before showing.
     */
    public void preloadRewardAd(final Activity activity, final String unitId, final String pname, DalrerioDefCallback callback) {
        // A unit that is already loading or loaded returns at once, and the callback passed here
        // is never called.
        if (flowApplovinRewardAdEntityHashMap.containsKey(unitId)) {
            LogUtil.d(TAG+"已经加载过该广告 广告id:"+unitId+", 无需再次加载");
            return;
        }
        LogUtil.d(TAG+"preloadRewardAd start", "msg:untId=" + unitId);
        FlowApplovinRewardAdEntity entity = doLoadRewardAd(activity, unitId, pname);
        if (callback != null) {
            entity.setCallback(callback);
        }
        // Clearing the show flag makes onAdLoaded only report readiness instead of calling showAd.
        entity.setShow(false);
    }


    /**
     * 加载广告
     * @param activity
     * @param unitId 激励广告id
     * @param pname 展示广告时使用的placement名称
     */
    private FlowApplovinRewardAdEntity doLoadRewardAd(final Activity activity, final String unitId, final String pname) {
        // The entity is registered in the map before loadAd is called, so a showReadAd call that
        // arrives during loading finds it in LOAD_INIT and only sets its show flag.
        final FlowApplovinRewardAdEntity rewardAdEntity = createAdEntity(unitId);
        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(unitId, activity);
        //加载广告日志的接口
        AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "request", "", "", pname, "6", "", "", "", "","", "0");
        //广告的回调状态
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                // Once the entity is LOAD_FAIL (timeout or failure), revenue is no longer reported
                // for it.
                if (rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG+"已销毁了");
                    return;
                }
                final MaxAdFormat format = ad.getFormat();
                final String ad_type = format != null ? format.getDisplayName() : "";
                //广告的回调状态
                AnalyticsUtils.getInstance().revenueEvent(
                        rewardAdEntity.getCustomData(),
                        "6",
                        rewardAdEntity.getPname(),
                        ad.getNetworkName(),//网络名称
                        ad.getNetworkPlacement(),//网络位置
                        ad.getRevenue(),//广告收益
                        rewardAdEntity.getUnitId(), rewardAdEntity.getId(),
                        ad_type,
                        ad.getRevenuePrecision());//获取收益精度
            }
        });

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                MaxAdFormat format = ad.getFormat();
                String ad_type = format != null ? format.getDisplayName() : "";


                AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "stuff", "", "", pname, "6",
                        ad.getNetworkName(),//网络名称
                        ad.getNetworkPlacement(),//网络位置
                        ad.getRevenue()+"",//当前这个广告收益
                        "",
                        ad_type,//广告格式
                        "0"
                        );


                //判断异步的情况 广告是否加载销毁
                if (rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    // Reached when the timeout or a failure already marked the entity. The
                    // late-loaded ad is not shown, the entry is dropped and the callback gets ret
                    // 0 with msg fail, even though the load itself succeeded.
                    LogUtil.d(TAG+"对象已经销毁");
                    MyCommon.closeLoadingDialog();//关闭弹窗
                    rewardAdEntity.setRewardedAd(rewardedAd);//将激励视屏缓存起来
                    rewardAdEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                    flowApplovinRewardAdEntityHashMap.remove(rewardAdEntity.getUnitId());
                    DalrerioSdkCallback callback = rewardAdEntity.getCallback();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ret", 0);
                        json.put("msg", "fail");
                        json.put("adtype", "6");
                        if (callback != null) {
                            callback.onFinished(0, json);
                        }
                    } catch (Throwable th) {

                    }
                    return;
                }
                // The ready ad stays in the map with LOAD_SUCCESS, so a later showReadAd can show
                // it without reloading.
                rewardAdEntity.setRewardedAd(rewardedAd);//缓存加载成功的对象
                rewardAdEntity.setState(AppLovinModel.LoadState.LOAD_SUCCESS);
                final MaxRewardedAd mRewardedAd = rewardAdEntity.getRewardedAd();
                final boolean isShow = rewardAdEntity.isShow();
                // The show flag is read only now, so a showReadAd call made while loading still
                // leads to an immediate show here.
                if (isShow) {//加载并展示广告
                    if (mRewardedAd.isReady()) {//判断广告是否可用
                        LogUtil.d(TAG+"show reward start", "msg:pname=" + rewardAdEntity.getPname() + ",unitId=" + rewardAdEntity.getUnitId());
                        mRewardedAd.showAd(rewardAdEntity.getPname(), rewardAdEntity.getCustomData());//加载完成后就显示广告
                    } else {
                        LogUtil.d(TAG+"onAdLoaded notReady");
                        // With an activity, the entry is removed and showReadAd is called. Because
                        // the key is now absent, it starts a fresh load with show set and carries
                        // over the ext, pname and callback. With a null activity nothing happens
                        // and the entry stays cached as LOAD_SUCCESS.
                        if(activity != null) {
                            flowApplovinRewardAdEntityHashMap.remove(rewardAdEntity.getUnitId());//移除掉集合中的激励视屏
                            HashMap paramsMap = new HashMap<String, Object>(){
                                {
                                    put("ext", rewardAdEntity.getExt());
                                }
                            };
                            showReadAd(activity, rewardAdEntity.getUnitId(), rewardAdEntity.getPname(),paramsMap,rewardAdEntity.getCallback());
                        }
                    }
                } else {//仅预加载广告
                    // In preload-only mode the callback code is always LOAD_SUCCESS, and readiness
                    // is carried in the JSON. For example, an ad that is loaded but not ready
                    // yields onFinished(LOAD_SUCCESS, {ret: LOAD_FAIL, msg: "fail"}).
                    MyCommon.closeLoadingDialog();//关闭loading
                    try {
                        JSONObject jsonBean = new JSONObject();
                        if (mRewardedAd.isReady()) {
                            jsonBean.put("ret", AppLovinModel.LoadState.LOAD_SUCCESS);
                            jsonBean.put("msg", "succ");
                        } else {
                            jsonBean.put("ret", AppLovinModel.LoadState.LOAD_FAIL);
                            jsonBean.put("msg", "fail");
                        }

                        jsonBean.put("adtype", "6");
                        jsonBean.put("unionId", rewardAdEntity.getUnitId());
                        DalrerioSdkCallback callback = rewardAdEntity.getCallback();
                        if (callback != null) {
                            callback.onFinished(AppLovinModel.LoadState.LOAD_SUCCESS, jsonBean);
                        }
                    } catch (Throwable th) {

                    }
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                int errCode = error.getCode();
                LogUtil.d(TAG+"onAdLoadFailed:" + errCode);
                // The MAX error code is turned into user-facing text by getString. The raw error
                // message goes only to analytics and the log.
                String errMsg = getString(errCode);//将错误code转成提示文字
                AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "err", "request", error.getMessage(), pname, "6", "", "", "","","", "0");
                LogUtil.d(TAG+"doLoadRewardAd onAdLoadFailed error:" + error.getMessage() + ",adUnitId:" + adUnitId+",Waterfall"+error.getWaterfall());
                //判断异步的情况
                if (rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG+"已销毁了");
                    return;
                }
                // Marking LOAD_FAIL first makes the pending timeout and any later callbacks for
                // this entity do nothing.
                rewardAdEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                rewardAdEntity.setMsg(errMsg);

                final boolean isShow = rewardAdEntity.isShow();
                try {
                    // A show request gets the translated message and its ext echoed back. A
                    // preload gets a fixed "fail" plus unionId, so the caller can tell which unit
                    // failed.
                    if (isShow) {
                        JSONObject json = new JSONObject();
                        json.put("ret", 0);
                        json.put("msg", errMsg);
                        json.put("adtype", "6");
                        json.put("ext", rewardAdEntity.getExt());//响应里带ext
                        DalrerioSdkCallback callback = rewardAdEntity.getCallback();
                        if (callback != null) {
                            callback.onFinished(0, json);//失败了是0
                        }
                    } else {//只是缓存广告
                        JSONObject jsonBean = new JSONObject();
                        jsonBean.put("ret", AppLovinModel.LoadState.LOAD_FAIL);
                        jsonBean.put("msg", "fail");
                        jsonBean.put("adtype", "6");
                        jsonBean.put("unionId",rewardAdEntity.getUnitId());//用来定位失败的广告
                        DalrerioSdkCallback callback = rewardAdEntity.getCallback();
                        if (callback != null) {
                            callback.onFinished(0, jsonBean);
                        }
                    }
                } catch (Throwable th) {
                }
                // Removal comes after the callback, so a retry made from within the callback still
                // finds the old entry and is either refused (preload) or answered with the failed
                // state (show).
                flowApplovinRewardAdEntityHashMap.remove(rewardAdEntity.getUnitId());//移除掉集合中的激励视屏
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                MyCommon.closeLoadingDialog();
                //日志上传
                MaxAdFormat format = ad.getFormat();
                String ad_type = format != null ? format.getDisplayName() : "";
                AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "view", "", "", rewardAdEntity.getPname(), "6",
                        ad.getNetworkName(),//网络名称
                        ad.getNetworkPlacement(),//网络位置
                        ad.getRevenue()+"",//当前这个广告收益 广告收益double类型
                        "",
                        ad_type,//广告格式
                        "0"
                );
                // The start time is paired with the end time set in onAdHidden to compute the play
                // duration.
                rewardAdEntity.setStartTime(TimeUtil.unixTime());//广告真正展示的时间
                //判断异步的情况
                if (rewardAdEntity == null || rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG+"已销毁了");
                    return;
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                //日志上传
                AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "err", "view", error.getMessage(), rewardAdEntity.getPname(), "6",
                        ad.getNetworkName(),//网络名称
                        ad.getNetworkPlacement(),//网络位置
                        ad.getRevenue()+"",//当前这个广告收益
                        "",
                        "",//广告格式
                        "0"
                );
                LogUtil.d(TAG+"doLoadRewardAd onAdDisplayFailed error:" + error.getMessage() + ",ad:" + ad.toString());
                if (rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG+"广告已销毁");
                    return;
                }
                // A display failure is final for this entity: the state becomes LOAD_FAIL, the
                // error is reported with ret 0 and the entry is removed so the unit can load
                // again.
                rewardAdEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                rewardAdEntity.setMsg(error.getMessage());

                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("msg", rewardAdEntity.getMsg());
                    json.put("adtype", "6");
                    json.put("ext", rewardAdEntity.getExt());
                    DalrerioSdkCallback callback = rewardAdEntity.getCallback();
                    if (callback != null) {
                        callback.onFinished(0, json);
                    }
                } catch (Throwable th) {
                }
                flowApplovinRewardAdEntityHashMap.remove(rewardAdEntity.getUnitId());//移除掉集合中的激励视屏
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                //日志上传
                MaxAdFormat format = ad.getFormat();
                String ad_type = format != null ? format.getDisplayName() : "";

                AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "click", "", "", rewardAdEntity.getPname(), "6",
                        ad.getNetworkName(),//网络名称
                        ad.getNetworkPlacement(),//网络位置
                        ad.getRevenue()+"",
                        "",
                        ad_type,//广告格式
                        "0"
                );

            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // The end time is recorded before the LOAD_FAIL check, so it is set even for an
                // entity that was already marked failed.
                rewardAdEntity.setEntTime(TimeUtil.unixTime());//播放结束的时间
                // 日志上传
                try {
                    MaxAdFormat format = ad.getFormat();
                    String ad_type = format != null ? format.getDisplayName() : "";
                    // The duration is the end time minus the start time, as a string. For example,
                    // start 1000 and end 1030 upload "30". The last field is "1" only if
                    // onUserRewarded set the reward flag.
                    AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "play", "", "", rewardAdEntity.getPname(), "6",
                            ad.getNetworkName(),//网络名称
                            ad.getNetworkPlacement(),//网络位置
                            ad.getRevenue()+"",//当前这个广告收益
                            rewardAdEntity.getEntTime()-rewardAdEntity.getStartTime()+"", //播放时长
                            ad_type,//广告格式
                            rewardAdEntity.isReward()?"1":"0"//是否已获得奖励
                    );
                }catch (Throwable th){

                }

                // A failed entity is still removed when its ad closes, but the caller is not
                // notified again.
                if (rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG+"已销毁了");
                    flowApplovinRewardAdEntityHashMap.remove(rewardAdEntity.getUnitId());
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("msg", "play ad finish");
                    json.put("adtype", "6");
                    json.put("ext", rewardAdEntity.getExt());
                    new Encrypt1();
                    // ret 1 with an encoded rst2 built from "6&", the ext, "&" and the entity id
                    // is sent only when a reward was granted. Otherwise ret 0 is sent and rst2 is
                    // omitted.
                    if (rewardAdEntity.isReward()) {
                        json.put("ret", 1);
                        json.put("rst2", FmdszUtils.getFmdszUtils().encode("6&" + rewardAdEntity.getExt() + "&" + rewardAdEntity.getId()));
                    } else {
                        json.put("ret", 0);
                    }
                    DalrerioSdkCallback callback = rewardAdEntity.getCallback();
                    // The entry is dropped before the callback runs, so a preload or show started
                    // from within the callback creates a fresh entity instead of finding this
                    // finished one.
                    flowApplovinRewardAdEntityHashMap.remove(rewardAdEntity.getUnitId());
                    if (callback != null) {
                        // The callback code is 1 whether or not a reward was granted. Callers must
                        // read ret to know.
                        callback.onFinished(1, json);
                    }
                } catch (Throwable th) {
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                //判断异步的情况
                if (rewardAdEntity == null || rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG+"已销毁了");
                    return;
                }
                LogUtil.d(TAG + "doLoadRewardAd onRewardedVideoStarted adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG + "已销毁了");
                    return;
                }
                LogUtil.d(TAG + "doLoadRewardAd onRewardedVideoCompleted adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (rewardAdEntity.getState() == AppLovinModel.LoadState.LOAD_FAIL) {
                    LogUtil.d(TAG + "已销毁了");
                    return;
                }
                LogUtil.d(TAG + "doLoadRewardAd onUserRewarded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                ad.getRevenue();
                // This flag is the only signal onAdHidden uses to choose between ret 1 and ret 0.
                rewardAdEntity.setReward(true);
            }
        });

        // Loading starts after both listeners are attached, so no callback can be missed.
        rewardedAd.loadAd();//发起广告加载
        // The timeout runs 60 * 1000 = 60000 ms after loadAd. It acts only if the entity's state
        // is still LOAD_INIT; any load callback that changed the state turns it into a no-op.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 仍处于初始状态即视为加载超时
                if (rewardAdEntity == null||rewardAdEntity.getState()!=AppLovinModel.LoadState.LOAD_INIT) {
                    return;
                }
                // Reaching here means no load callback settled the entity within the 60 seconds. A
                // timeout error is uploaded and the caller is told "time out".
                LogUtil.e(TAG+"激励广告加载超时", new Exception("msg：reward_entity：" + rewardAdEntity.getUnitId() + ",pname:" + rewardAdEntity.getPname()));
                AnalyticsUtils.getInstance().uploadEvent(rewardAdEntity.getId(), rewardAdEntity.getUnitId(), "err", "request", "激励广告加载超时60s", pname, "6", "", "", "", "","", "0");
                DalrerioSdkCallback callback = rewardAdEntity.getCallback();
                // The state is set before notifying, so a load callback that arrives later takes
                // its LOAD_FAIL branch instead of showing or caching the ad.
                rewardAdEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                try {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        json.put("ret", 0);
                        json.put("msg", "time out");
                        json.put("adtype", "6");
                        json.put("ext", rewardAdEntity.getExt());
                        callback.onFinished(0, json);
                    }
                    // This removal sits inside the try, so it is skipped if building the JSON or
                    // the callback throws.
                    flowApplovinRewardAdEntityHashMap.remove(rewardAdEntity.getUnitId());
                } catch (Throwable th) {
                }
                // The loading dialog is closed whether or not a callback was registered.
                MyCommon.closeLoadingDialog();
            }
        }, 60 * 1000);

        // The entity is returned while the load is still pending, and callers set its show flag,
        // pname, callback and ext afterwards.
        return rewardAdEntity;
    }

    //初始化激励视频
    private FlowApplovinRewardAdEntity createAdEntity(String unitId) {
        // Creates the wrapper in LOAD_INIT and registers it under the unit id, replacing any
        // existing entry for that id. Both callers reach this only when the id is absent.
        FlowApplovinRewardAdEntity adEntity = new FlowApplovinRewardAdEntity();
        // The id combines the app start time with an atomic counter. For start time S and counter
        // value 5 it becomes "S_5", so entities for the same unit in one session get different
        // ids.
        adEntity.setId(DalrerioApplication.getStartTime() + "_" + AppLovinModel.getAdAtomicId());
        adEntity.setUnitId(unitId);//外面的广告id
        adEntity.setState(AppLovinModel.LoadState.LOAD_INIT);
        // The custom data derived from the id is passed to showAd and to revenue events, which
        // links both to this entity.
        String customData = MyCommon.getMaxCustomData(adEntity.getId());//自定义的数据
        adEntity.setCustomData(customData);
        flowApplovinRewardAdEntityHashMap.put(unitId, adEntity);//将我们自己包装的激励视屏map下
        return adEntity;
    }


    /**
     * Shows the ad for unionId, reusing a cached or loading entity when one exists and otherwise
     * loading with show set. The ext taken from paramsMap is echoed in every result and is part of
     * the encoded rst2.
     */
    public void showReadAd(final Activity activity, String unionId, final String pname, HashMap<String, Object> paramsMap, DalrerioSdkCallback callback) {
        // A missing map, a missing "ext" key or a failing toString all leave ext as "".
        String ext = "";
        try {
            if (paramsMap != null) {
                Object extObj = paramsMap.get("ext");
                if (extObj != null) {
                    ext = extObj.toString();
                }
            }
        } catch (Throwable th) {
        }
        if (flowApplovinRewardAdEntityHashMap.containsKey(unionId)) {
            FlowApplovinRewardAdEntity adEntity = flowApplovinRewardAdEntityHashMap.get(unionId);
            if (adEntity != null) {
                // The newest caller's callback, pname and ext replace those stored on the entity,
                // including those of an earlier preload.
                adEntity.setCallback(callback);
                adEntity.setPname(pname);
                adEntity.setExt(ext);
                // A ready cached ad is shown with the placement name passed here, not one stored
                // earlier.
                if (adEntity.getState() == AppLovinModel.LoadState.LOAD_SUCCESS) {
                    final MaxRewardedAd mRewardedAd = adEntity.getRewardedAd();
                    if (mRewardedAd != null) {
                        if (mRewardedAd.isReady()) {
                            LogUtil.d(TAG+"show reward start", "msg:pname=" + adEntity.getPname() + ",unitId=" + unionId);
                            mRewardedAd.showAd(pname, adEntity.getCustomData());
                        } else {
                            // 缓存的广告不可用，移除后重新加载并展示
                            flowApplovinRewardAdEntityHashMap.remove(unionId);
                            // The recursion runs only once: the key was just removed, so the
                            // nested call takes the else branch and starts a fresh load with show
                            // set.
                            showReadAd(activity, unionId, pname, paramsMap, callback);
                        }
                    }
                } else if (adEntity.getState() == AppLovinModel.LoadState.LOAD_INIT) {
                    // The load is still pending, so only the flag is set and onAdLoaded shows the
                    // ad once it arrives.
                    adEntity.setShow(true);
                } else {
                    // Any other state is reported with its state and stored message as ret and
                    // msg. A null callback throws inside the try, so nothing is reported in that
                    // case.
                    try {
                        JSONObject data = new JSONObject();
                        data.put("ret", adEntity.getState());
                        data.put("msg", adEntity.getMsg());
                        adEntity.getCallback().onFinished(0, data);
                    } catch (Throwable th) {
                    }
                }
            }
        } else {
            //没有预加载  加载并展示广告
            FlowApplovinRewardAdEntity adEntity = doLoadRewardAd(activity, unionId, pname);
            // These fields are set after doLoadRewardAd has already called loadAd. The listener
            // reads them only when its callbacks run.
            adEntity.setShow(true);
            adEntity.setPname(pname);
            adEntity.setCallback(callback);
            adEntity.setExt(ext);
        }
    }

    /**
     * Maps a MAX error code to localized text from UIManager. Several codes share a key: the codes
     * logged as NO_NETWORK and NETWORK_TIMEOUT both use msg4, while AD_LOAD_FAILED, UNSPECIFIED
     * and any unlisted code use msg3.
     */
    private String getString(int code) {
        String str = "";
        switch (code) {
            case -5001:
                LogUtil.d(TAG+"AD_LOAD_FAILED 广告加载失败,请稍后重试");
                str = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            // Logged as NO_FILL, this code gets its own message (msg2), separate from the generic
            // failure text.
            case 204:
                LogUtil.d(TAG+"NO_FILL 没有合适的广告,请不要频繁播放广告并稍后再重试");
                str = UIManager.getText("flow_os_load_ad_fail_msg2");
                break;
            case -1009:
                LogUtil.d(TAG+"NO_NETWORK 广告加载失败,请检查手机联网状态,联网后再重试");
                str = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case -1000:
                LogUtil.d(TAG+"NETWORK_ERROR 广告加载失败,请尝试切换网络再重试");
                str = UIManager.getText("flow_os_load_ad_fail_msg1");
                break;
            case -1001:
                LogUtil.d(TAG+" NETWORK_TIMEOUT 广告加载超时,请尝试切换网络再重试");
                str = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case -1:
                LogUtil.d(TAG+" UNSPECIFIED 广告加载失败,请稍后重试");
                str = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            // Any code not listed falls back to the same generic text as -5001 and -1.
            default:
                LogUtil.d(TAG+"default 广告加载失败,请稍后重试");
                str = UIManager.getText("flow_os_load_ad_fail_msg3");
        }
        return str;
    }

}
