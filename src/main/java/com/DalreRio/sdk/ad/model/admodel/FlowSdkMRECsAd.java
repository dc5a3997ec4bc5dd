/*
 * Loads, shows and closes AppLovin MAX MREC ad views, one per ad unit id, placing each on the
 * calling Activity's decor root view. A static map holds one entity per key. The entity is
 * registered in LOAD_INIT before loading starts, so showMRECsAd can find an ad that is still
 * loading and set its show flag; onAdLoaded then displays it. Load or display failures mark the
 * entity LOAD_FAIL, report to analytics, notify the stored callback with ret 0 and remove the
 * entry, so the next call starts a fresh load. closeMRECsAd clears the show flag, detaches the
 * view and drops the entry.
 */
package com.DalreRio.sdk.ad.model.admodel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.ad.model.AppLovinModel;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.entity.FlowApplovinMRECsEntity;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * MRECs 信息流广告
 */
public class FlowSdkMRECsAd {

    private final static String TAG = "[FlowSdkMRECsAd]";


    // 用于多实例  保存每个id加载的广告实例
    private static HashMap<String, FlowApplovinMRECsEntity> flowApplovinMRECsEntityHashMap = new HashMap<>();


    /**
     * Eagerly created singleton; the entity map is static, so every caller shares the same
     * entries.
     */
    private static FlowSdkMRECsAd instance = new FlowSdkMRECsAd();

    public static FlowSdkMRECsAd getInstance() {
        return instance;
    }

    /**
     * Builds a fresh entity in LOAD_INIT and registers it under key before any load starts, so
     * a show call made while the ad is still loading finds it and can defer the display.
     */
    private FlowApplovinMRECsEntity createFlowApplovinMRECsEntity(String adUnitId, String key) {
        FlowApplovinMRECsEntity flowApplovinMRECsEntity = new FlowApplovinMRECsEntity();

        // 构造唯一标识
        String id = DalrerioApplication.getStartTime() + "_" + AppLovinModel.getAdAtomicId();
        flowApplovinMRECsEntity.setId(id);

        flowApplovinMRECsEntity.setUnitId(adUnitId);
        flowApplovinMRECsEntity.setState(AppLovinModel.LoadState.LOAD_INIT);

        // Custom data is derived from the entity id and later passed to the MaxAdView, which ties
        // revenue callbacks to this entity.
        String customData = MyCommon.getMaxCustomData(flowApplovinMRECsEntity.getId());
        flowApplovinMRECsEntity.setCustomData(customData);

        // 中间变量保存当前的对象
        flowApplovinMRECsEntityHashMap.put(key, flowApplovinMRECsEntity);

        return flowApplovinMRECsEntity;
    }

    /**
     * @param x      the left x position
     * @param y      the top y position
     * @param width  the width of the advertisement
     * @param height the height of the advertisement
     */
    private FlowApplovinMRECsEntity doLoadMRECsAd(final Activity activity, final String pname, final String adUnitId, final int width, final int height, final int x, final int y) {

        // The unit id is both the entity's unit id and its map key, so the failure handlers can
        // remove the entry with getUnitId().
        final FlowApplovinMRECsEntity flowAdEntity = createFlowApplovinMRECsEntity(adUnitId, adUnitId);

        final MaxAdView applovinAdView = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
        // Stored at once, so a show or close made while the ad is still loading reaches the view.
        flowAdEntity.setAdView(applovinAdView);
        applovinAdView.setPlacement(pname);

        applovinAdView.setCustomData(flowAdEntity.getCustomData());

        // 统计 上报发送请求
        AnalyticsUtils.getInstance().uploadEvent(flowAdEntity.getId(), adUnitId, "request", "", "", pname, "5", "", "", "", "", "", "0");

        // Reads pname from the entity when the callback fires, so it reflects the latest
        // showMRECsAd call rather than the pname passed to this load.
        applovinAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                MaxAdFormat af = ad.getFormat();
                String adFormatName = af != null ? af.getDisplayName() : "";
                //统计 上报展示收益数据
                AnalyticsUtils.getInstance().revenueEvent(flowAdEntity.getCustomData(), "5", flowAdEntity.getPname(), ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue(), flowAdEntity.getUnitId(), flowAdEntity.getId(), adFormatName, ad.getRevenuePrecision());
            }
        });
        applovinAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                MaxAdFormat af = maxAd.getFormat();
                String adFormatName = af != null ? af.getDisplayName() : "";

                //统计 上报填充成功
                AnalyticsUtils.getInstance().uploadEvent(flowAdEntity.getId(), flowAdEntity.getUnitId(), "stuff", "", "", pname, "5", maxAd.getNetworkName(), maxAd.getNetworkPlacement(), maxAd.getRevenue() + "", "", adFormatName, "0");

                // 通用处理 停止刷新
                applovinAdView.stopAutoRefresh();

                // 设置广告视图为实体 保存起来
                flowAdEntity.setAdView(applovinAdView);
                flowAdEntity.setState(AppLovinModel.LoadState.LOAD_SUCCESS);
                flowAdEntity.setMaxAd(maxAd);

                // The show flag is set by showMRECsAd while the ad loads and cleared by
                // closeMRECsAd. A preload with no pending show only stores the ad.
                if (flowAdEntity.isShowed()) {
                    showMRECsAdView(activity, flowAdEntity);
                }

            }

            @Override
            public void onAdLoadFailed(final String adUnitId, MaxError error) {

                // 通用处理 填充错误信息
                flowAdEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                flowAdEntity.setMsg(error.getMessage());


                // Only a pending show gets a failure callback; a plain preload failure is reported
                // to analytics alone.
                if (flowAdEntity.isShowed()) {
                    // 请求失败 有跟着展示 走一遍展示失败
                    try {
                        //请求回调通知
                        JSONObject msg = new JSONObject();
                        msg.put("ret", 0);
                        msg.put("msg", flowAdEntity.getMsg());
                        msg.put("adtype", "5");
                        final DalrerioSdkCallback callback = flowAdEntity.getCallback();
                        if (null != callback) {
                            callback.onFinished(0, msg);
                        }
                    } catch (Throwable e) {
                    }
                }

                try {
                    AnalyticsUtils.getInstance().uploadEvent(flowAdEntity.getId(), flowAdEntity.getUnitId(), "err", "request", error.getMessage() + ",Waterfall:" + error.getWaterfall(), pname, "5", "", "", "", "", "", "0");
                } catch (Throwable e) {
                }

                // 删除该对象
                flowApplovinMRECsEntityHashMap.remove(flowAdEntity.getUnitId());
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                LogUtil.d(TAG + "onAdDisplayed", "msg:");
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                LogUtil.d(TAG + "onAdHidden", "msg:");
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                MaxAdFormat af = maxAd.getFormat();
                String adFormatName = af != null ? af.getDisplayName() : "";

                //统计 统计上报点击
                AnalyticsUtils.getInstance().uploadEvent(flowAdEntity.getId(), flowAdEntity.getUnitId(), "click", "", "", flowAdEntity.getPname(), "5", maxAd.getNetworkName(), maxAd.getNetworkPlacement(), maxAd.getRevenue() + "", "", adFormatName, "0");
            }

            // Unlike a load failure, a display failure always notifies the stored callback when
            // one is set, and it removes the entry the same way.
            @Override
            public void onAdDisplayFailed(final MaxAd ad, MaxError error) {
                // 通用处理 填充错误信息
                flowAdEntity.setState(AppLovinModel.LoadState.LOAD_FAIL);
                flowAdEntity.setMsg(error.getMessage());

                // 展示上报错误
                AnalyticsUtils.getInstance().uploadEvent(flowAdEntity.getId(), flowAdEntity.getUnitId(), "err", "view", error.getMessage() + ",Waterfall:" + error.getWaterfall(), pname, "5", ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue() + "", "", "", "0");

                // 删除该对象
                flowApplovinMRECsEntityHashMap.remove(flowAdEntity.getUnitId());

                try {
                    //请求回调通知
                    JSONObject msg = new JSONObject();
                    msg.put("ret", 0);
                    msg.put("msg", flowAdEntity.getMsg());
                    msg.put("adtype", "5");
                    final DalrerioSdkCallback callback = flowAdEntity.getCallback();
                    if (null != callback) {
                        callback.onFinished(0, msg);
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onAdExpanded(final MaxAd ad) {
                LogUtil.d(TAG + "onAdExpanded", "msg:");
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
                LogUtil.d(TAG + "onAdCollapsed", "msg:");
            }
        });

        // Margins x and y place the view's top-left corner when it is added to the root view.
        // preLoadMRECsAd passes 0,0 here.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(x, y, 0, 0);
        applovinAdView.setLayoutParams(params);
        // Listeners are attached before loadAd, so no load callback is missed.
        applovinAdView.loadAd();

        return flowAdEntity;
    }


    /**
     * 只加载 不展示
     *
     * @param uniId  广告单元id
     * @param width  the width of the advertisement
     * @param height the height of the advertisement
     */
    public void preLoadMRECsAd(final Activity activity, final String pname, final String uniId, final int width, final int height, final int x1, final int y1) {
        // 已保存过该id 则不再加载
        if (flowApplovinMRECsEntityHashMap.containsKey(uniId)) {
            LogUtil.d(TAG + "已经加载过 无须重复加载");
            return;
        }
        // x1 and y1 are only logged here. The view is built at 0,0, and showMRECsAd replaces its
        // layout params with the caller's position before display.
        LogUtil.d(TAG + "preLoadMRECsAd start", "msg:uniId=" + uniId + ",width=" + width + ",height=" + height + ",x=" + x1 + ",y=" + y1);
        doLoadMRECsAd(activity, pname, uniId, width, height, 0, 0);
    }


    /**
     * 展示广告 未加载的先加载
     *
     * @param uniId  广告单元id
     * @param width  the width of the advertisement
     * @param height the height of the advertisement
     */
    public void showMRECsAd(final Activity activity, final String pname, final String uniId, final int width, final int height, final int x1, final int y1, final DalrerioSdkCallback callback) {
        // 如果是成功的 在保存的里面试试能不能找到当前的id 有就直接显示
        if (flowApplovinMRECsEntityHashMap.containsKey(uniId)) {
            // An existing entry takes the new callback and pname, replacing those of any earlier
            // show call for this key.
            FlowApplovinMRECsEntity flowApplovinMRECsEntity = flowApplovinMRECsEntityHashMap.get(uniId);
            flowApplovinMRECsEntity.setCallback(callback);
            flowApplovinMRECsEntity.setPname(pname);

            final MaxAdView applovinAdView = flowApplovinMRECsEntity.getAdView();


            // 更新mrecs的参数
            if (null != applovinAdView) {
                // Placement and layout params are updated before the state check, so a
                // still-loading ad appears at the latest position once onAdLoaded shows it.
                applovinAdView.setPlacement(pname);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.setMargins(x1, y1, 0, 0);
                applovinAdView.setLayoutParams(params);
                flowApplovinMRECsEntity.setAdView(applovinAdView);
            }


            // LOAD_SUCCESS displays now, and LOAD_INIT defers the display to onAdLoaded through
            // the show flag. Any other state reports failure without loading again.
            if (flowApplovinMRECsEntity.getState() == AppLovinModel.LoadState.LOAD_SUCCESS) {
                // 加载成功的 直接显示
                // 展示回调
                showMRECsAdView(activity, flowApplovinMRECsEntity);
            } else if (flowApplovinMRECsEntity.getState() == AppLovinModel.LoadState.LOAD_INIT) {
                // 正在加载的 设置延迟显示
                flowApplovinMRECsEntity.setShowed(true);
            } else {
                // 如果是失败的 失败回调就行
                try {
                    // 通知加载失败
                    JSONObject msg = new JSONObject();
                    // Here ret carries the load state and no adtype is added, unlike the failure
                    // messages built in the listener. A null callback throws inside the try and
                    // the exception is swallowed.
                    msg.put("ret", flowApplovinMRECsEntity.getState());
                    msg.put("msg", flowApplovinMRECsEntity.getMsg());
                    flowApplovinMRECsEntity.getCallback().onFinished(0, msg);
                } catch (Throwable e) {
                }
                return;
            }


        } else {
            // 没有的话需要加载

            FlowApplovinMRECsEntity flowAdEntity = doLoadMRECsAd(activity, pname, uniId, width, height, x1, y1);
            // The callback, pname and show flag are set on the returned entity, so onAdLoaded
            // shows the ad or onAdLoadFailed reports to this callback.
            flowAdEntity.setCallback(callback);
            flowAdEntity.setPname(pname);
            flowAdEntity.setShowed(true);
            // 不在这里通知回调 由加载回调处理
        }

    }


    // 展示广告
    private void showMRECsAdView(final Activity activity, final FlowApplovinMRECsEntity flowApplovinMRECsEntity) {
        // The decor view's root is the container the MREC is added to. Its absolute position comes
        // from the margins in its layout params.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

        final MaxAdView applovinAdView = flowApplovinMRECsEntity.getAdView();

        // 统计 上报展示数据
        MaxAd maxAd = flowApplovinMRECsEntity.getMaxAd();
        // maxAd is set only in onAdLoaded, so the view analytics event is sent only for a loaded
        // ad.
        if (null != maxAd) {
            MaxAdFormat af = maxAd.getFormat();
            String adFormatName = af != null ? af.getDisplayName() : "";

            AnalyticsUtils.getInstance().uploadEvent(flowApplovinMRECsEntity.getId(), flowApplovinMRECsEntity.getUnitId(), "view", "", "", flowApplovinMRECsEntity.getPname(), "5", maxAd.getNetworkName(), maxAd.getNetworkPlacement(), maxAd.getRevenue() + "", "", adFormatName, "0");
        }

        // 展示前就返回回调了
        if (null != applovinAdView) {
            try {
                // 展示回调
                JSONObject msg = new JSONObject();
                msg.put("ret", 1);
                msg.put("msg", "success");
                msg.put("adtype", "5");
                final DalrerioSdkCallback callback = flowApplovinMRECsEntity.getCallback();
                if (null != callback) {
                    callback.onFinished(1, msg);
                }

                applovinAdView.stopAutoRefresh();
                // A view hidden with GONE is made visible where it already sits; otherwise the
                // view is attached only when isShown is false, that is when it is detached or an
                // ancestor is not visible.
                if (applovinAdView.getVisibility() == View.GONE) {
                    applovinAdView.setVisibility(View.VISIBLE);
                    applovinAdView.stopAutoRefresh();
                } else {
                    boolean isShown = applovinAdView.isShown();
                    if (!isShown) {
                        // A view still held by an earlier activity's root leaves it first.
                        MyCommon.removeFromParent(applovinAdView);
                        // addView without params uses the layout params set earlier, so width,
                        // height and margins carry over.
                        rootView.addView(applovinAdView);
                    }

                }
            } catch (Throwable e) {
            }
        }


    }

    /**
     * 关闭广告
     */
    public void closeMRECsAd(final Activity activity, final String pname, final String key) {

        LogUtil.d(TAG + "准备关闭信息流 key:" + key);

        // An entry still loading is removed too, and its cleared show flag keeps onAdLoaded from
        // showing it.
        if (flowApplovinMRECsEntityHashMap.containsKey(key)) {
            // 再删除flowApplovinMRECsEntityHashMap对应键值
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();


            // closeMRECsAd uses the same key as show and preload, which is the ad unit id.
            FlowApplovinMRECsEntity flowApplovinMRECsEntity = flowApplovinMRECsEntityHashMap.get(key);
            if (null != flowApplovinMRECsEntity) {
                flowApplovinMRECsEntity.setShowed(false);
                // 将广告视图从父容器中移除
                final MaxAdView applovinAdView = flowApplovinMRECsEntity.getAdView();
                if (null != applovinAdView) {


                    applovinAdView.stopAutoRefresh();
                    // Only this activity's root is searched; removeView leaves the view in place
                    // if another container holds it.
                    rootView.removeView(applovinAdView);

                    // The entry is dropped only when it has a view. The next show for this key
                    // then loads a new ad.
                    flowApplovinMRECsEntityHashMap.remove(key);

                    LogUtil.d(TAG + "删除该信息流完毕 key:" + key);
                }
            }


        }


    }


}
