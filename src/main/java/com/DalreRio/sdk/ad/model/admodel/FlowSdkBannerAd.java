/*
 * Shows, reuses and hides MAX banner views laid over the activity's decor root, driven by a list
 * of placement parameter maps. Each entry becomes a key of pname, unit id and index; entities are
 * cached per key in a static map, so repeated calls reuse loaded views and hide those absent from
 * the latest list. A new key builds a MaxAdView, records analytics events for request, fill, first
 * view, click, revenue and errors, and adds the view to the root once it loads. Calls wait for SDK
 * initialization by re-posting every 3000 ms, and a failed load is retried after 5000 ms.
 */
package com.DalreRio.sdk.ad.model.admodel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.ad.model.AppLovinModel;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.entity.FlowApplovinBannerAdEntity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @desc  page页面 逻辑封装
 */
public class FlowSdkBannerAd {
    private static final String TAG = "[FlowSdkBannerAd]";
    private static FlowSdkBannerAd instance = new FlowSdkBannerAd();
    /**
     * Static cache from banner key to entity that lives for the whole process; an entry is added
     * when its request starts and removed when its load or display fails.
     */
    private static HashMap<String, FlowApplovinBannerAdEntity> flowApplovinBannerAdEntityHashMap = new HashMap<>();
    /**
     * The list of the latest call that ran after initialization; a retry after a failed load
     * replays this one, not the list of the call that started the load.
     */
    private static List<HashMap<String,Object>> lastParamsList = null;

    /**
     * 获取单例引用
     */
    public static FlowSdkBannerAd getInstance() {
        return instance;
    }


    /**pag展示banner
     *
     * @param activity
     * @param paramsList
     */
    public void pageBannerAdShow(Activity activity, List<HashMap<String,Object>> paramsList) {
        // Until SDK initialization finishes, the whole call is re-posted to the main looper every
        // 3000 ms with the same activity and list.
        if (!AppLovinModel.getInstance().isInit()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageBannerAdShow(activity, paramsList);
                }
            }, 3000);
            return;
        }
        LogUtil.d( TAG +"pageBannerAdShow", "pageBannerAdShow start");
        lastParamsList = paramsList;
        //模板banner view处理
        Set<String> keySets = new HashSet<>();
        // Banners are attached straight to the decor view's root, so FrameLayout margins x and y
        // place them in window coordinates.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        // Marks every cached entity as not showed and hides and stops refreshing its view; the map
        // is kept, so the views can be reused later.
        if(paramsList == null || paramsList.isEmpty()){
            for (String key : flowApplovinBannerAdEntityHashMap.keySet()) {
                FlowApplovinBannerAdEntity flowApplovinBannerAdEntity = flowApplovinBannerAdEntityHashMap.get(key);
                if (null != flowApplovinBannerAdEntity) {
                    flowApplovinBannerAdEntity.setShowed(false);
                    MaxAdView bannerAdView = flowApplovinBannerAdEntity.getAdView();
                    if (bannerAdView != null) {
                        bannerAdView.setVisibility(View.GONE);
                        bannerAdView.stopAutoRefresh();
                    }
                }
            }
            return;
        }
        try{
            // Any missing or wrongly typed value throws inside this loop and the outer catch stops
            // processing the rest of the list, which also skips the final hiding step.
            for (int index = 0; index< paramsList.size(); index++){
                HashMap<String,Object> params = paramsList.get(index);
                Object  uniondObj = params.get("uniondId");
                Object  widthObj = params.get("width");
                Object  heightObj = params.get("height");
                Object  pnameObj = params.get("pname");
                Object  xObj  = params.get("x");
                Object  yObj  = params.get("y");
                Object  indexObj  = params.get("index");
                String uniondId = uniondObj.toString();
                // These casts need the map values to be Integer objects; any other number type
                // throws ClassCastException.
                int width =   (int)widthObj;
                int height =   (int)heightObj;
                String pname =   pnameObj.toString();
                int x =  (int)xObj;
                int y =   (int)yObj;
                Integer bindex = (int)indexObj;
                // For example pname "home", unit "abc" and index 0 give the key "home_abc_0", so
                // one unit can appear several times on a page under different indexes.
                String key = pname +"_"+uniondId+"_"+bindex;
                // Remembered so the loop after this one can hide cached banners that this call did
                // not request.
                keySets.add(key);
                if (flowApplovinBannerAdEntityHashMap.containsKey(key)) { //先获取缓存中的data
                    FlowApplovinBannerAdEntity flowApplovinBannerAdEntity = flowApplovinBannerAdEntityHashMap.get(key);
                    if (null != flowApplovinBannerAdEntity) {
                        flowApplovinBannerAdEntity.setShowed(true);
                        // The view is stored on the entity only in onAdLoaded, so a key whose load
                        // is still pending does nothing here and its own listener shows it later.
                        MaxAdView bannerAdView = flowApplovinBannerAdEntity.getAdView();
                        if (bannerAdView != null){
                            if (bannerAdView.getVisibility() == View.GONE){
                                bannerAdView.setVisibility(View.VISIBLE);
                                bannerAdView.startAutoRefresh();
                            }
                            // Adds the view to the root again when it is not currently shown on
                            // screen, taking it off a root of an earlier activity first.
                            if (!bannerAdView.isShown()){
                                MyCommon.removeFromParent(bannerAdView);
                                rootView.addView(bannerAdView);
                            }
                        }
                    }
                } else {
                    FlowApplovinBannerAdEntity myBannerAd = new FlowApplovinBannerAdEntity();
                    // Id made of the application start time and the next counter value, for
                    // example "<startTime>_5"; it ties the analytics events and custom data of
                    // this banner together.
                    myBannerAd.setId(DalrerioApplication.getStartTime()+"_"+AppLovinModel.getAdAtomicId());
                    myBannerAd.setState(AppLovinModel.LoadState.LOAD_INIT);
                    myBannerAd.setUnitId(uniondId);
                    myBannerAd.setKey(key);
                    myBannerAd.setMsg("");
                    // showed is set to true up front so that onAdLoaded knows the banner should be
                    // displayed once it loads.
                    myBannerAd.setShowed(true);
                    flowApplovinBannerAdEntityHashMap.put(key, myBannerAd);
                    // Records the "request" event with the format code "4" before the view is
                    // created, so a failed load is still counted as a request.
                    AnalyticsUtils.getInstance().uploadEvent(myBannerAd.getId(),myBannerAd.getUnitId(),"request","","",pname,"4","","","","","","0");
                    MaxAdView bannerAdView = new MaxAdView(uniondId, activity);
                    // The requested width and height set the container size; the margins place its
                    // top-left corner at (x, y).
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, height);
                    LogUtil.d( TAG +"bannerAdView FrameLayout adWidth:"+width+"adHeight:"+height);
                    params1.setMargins(x,y,0,0);
                    // Set background or background color for banners to be fully functional.
                    bannerAdView.setLayoutParams(params1);
                    bannerAdView.setBackgroundColor(0); //透明
                    // The custom data derived from the entity id is also rebuilt in the revenue
                    // listener, so both carry the same value.
                    bannerAdView.setCustomData(MyCommon.getMaxCustomData(myBannerAd.getId()));
                    bannerAdView.setPlacement(pname);
                    bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
                        @Override
                        public void onAdRevenuePaid(MaxAd ad) {
                            // Runs each time paid revenue is reported, including after automatic
                            // refreshes, and records it with network, placement, precision and
                            // format name.
                            String customData = MyCommon.getMaxCustomData(myBannerAd.getId());
                            MaxAdFormat format = ad.getFormat();
                            String adName = "";
                            if(format != null){
                                adName = format.getDisplayName();
                            }
                            AnalyticsUtils.getInstance().revenueEvent(customData,"4",
                                    pname,
                                    ad.getNetworkName(),
                                    ad.getNetworkPlacement(),
                                    ad.getRevenue(), myBannerAd.getUnitId(),
                                    myBannerAd.getId(),adName,ad.getRevenuePrecision());
                        }
                    });
                    //注册ad监听器
                    bannerAdView.setListener(new MaxAdViewAdListener(){
                        // Fires on the first load and on every refresh: each time it records a
                        // "stuff" (fill) event, stores the view and marks the entity as loaded.
                        @Override
                        public void onAdLoaded(final MaxAd ad)
                        {
                            String adName = "";
                            MaxAdFormat format = ad.getFormat();
                            if(format != null){
                                adName = format.getDisplayName();
                            }
                            AnalyticsUtils.getInstance().uploadEvent(myBannerAd.getId(),myBannerAd.getUnitId(),"stuff","","",pname,"4",
                                    ad.getNetworkName(),ad.getNetworkPlacement(), ad.getRevenue()+"","",adName,"0");
                            myBannerAd.setAdView(bannerAdView);
                            myBannerAd.setState(AppLovinModel.LoadState.LOAD_SUCCESS);
                            // Only the first successful load records the "view" event; refreshes
                            // then only record fill events.
                            if (myBannerAd.isFirst()) {
                                myBannerAd.setFirst(false);
                                AnalyticsUtils.getInstance().uploadEvent(myBannerAd.getId(),myBannerAd.getUnitId(),"view","","",pname,"4",
                                        ad.getNetworkName(),ad.getNetworkPlacement(), ad.getRevenue()+"","",adName,"0");
                            }
                            // Skipped when the banner has been hidden since the request started,
                            // so a late load never pops up a banner that is no longer wanted.
                            if (myBannerAd.isShowed()){
                                MaxAdView bannerAdView = myBannerAd.getAdView();
                                try {
                                    // 实际广告高度小于容器时，将 banner 下移贴底
                                    View childAT = bannerAdView.getChildAt(1);
                                    // The listener removes itself on its first layout pass, so the
                                    // margin is adjusted once per load; if child 1 is missing, the
                                    // outer catch skips the adjustment.
                                    childAT.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                childAT.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                int childHeight = childAT.getHeight();
                                                // For example, a container 250 high at y 100 holding
                                                // a 50-high ad moves to startY = 100 + (250 - 50) =
                                                // 300, putting the ad at the container's bottom
                                                // edge; when y is 0 the position is left unchanged.
                                                if (height > childHeight){
                                                    if (y != 0){
                                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                                                        int startY = y + (height - childHeight);
                                                        params.setMargins(x,startY,0,0);
                                                        bannerAdView.setLayoutParams(params);
                                                    }
                                                }
                                            }catch (Throwable throwable){}
                                        }
                                    });
                                }catch (Throwable throwable){}
                                // A view that is gone is made visible again; otherwise it is added
                                // to the root only when not shown, which is the case for the first
                                // load.
                                if (bannerAdView != null) {
                                    if (bannerAdView.getVisibility() == View.GONE){
                                        bannerAdView.setVisibility(View.VISIBLE);
                                        bannerAdView.startAutoRefresh();
                                    } else {
                                        if (!bannerAdView.isShown()){
                                            MyCommon.removeFromParent(bannerAdView);
                                            rootView.addView(bannerAdView);
                                            bannerAdView.startAutoRefresh();
                                        }
                                    }
                                }
                            }

                        }
                        @Override
                        public void onAdLoadFailed(final String adUnitId, final MaxError error)
                        {
                            // Removing the entry lets the retry create a new entity and view under
                            // the same key, with a new id and a new "request" event; this view
                            // stops refreshing and leaves the screen.
                            myBannerAd.setState(AppLovinModel.LoadState.LOAD_FAIL);
                            myBannerAd.setMsg(error.getMessage());
                            flowApplovinBannerAdEntityHashMap.remove(myBannerAd.getKey());
                            bannerAdView.stopAutoRefresh();
                            MyCommon.removeFromParent(bannerAdView);
                            AnalyticsUtils.getInstance().uploadEvent(myBannerAd.getId(),myBannerAd.getUnitId(),"err","request",error.getMessage(),pname,"4","","","","","","0");
                            // bannerAdView load failed 重试
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d( TAG +"banner 加载失败 5s后重试"  );
                                    // The retry replays the latest list, so it shows and hides
                                    // what the caller asked for last.
                                    pageBannerAdShow(activity, lastParamsList);
                                }
                            }, 5000);
                        }

                        @Override
                        public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
                        {
                            // Display failures only drop the cache entry and the view and record
                            // an "err" event with the "view" stage; no retry is scheduled, so the
                            // key is requested again only on the next call.
                            myBannerAd.setState(AppLovinModel.LoadState.LOAD_FAIL);
                            myBannerAd.setMsg(error.getMessage());
                            flowApplovinBannerAdEntityHashMap.remove(myBannerAd.getKey());
                            bannerAdView.stopAutoRefresh();
                            MyCommon.removeFromParent(bannerAdView);
                            AnalyticsUtils.getInstance().uploadEvent(myBannerAd.getId(),myBannerAd.getUnitId(),"err","view",error.getMessage(),pname,"4",ad.getNetworkName(),ad.getNetworkPlacement(), ad.getRevenue()+"","","","0");
                        }

                        @Override
                        public void onAdDisplayed(final MaxAd ad)
                        {
                            LogUtil.d(TAG +"pageBannerAdShow onAdDisplayed ", "msg:"+
                                    "adRevenue:"+ad.getRevenue()+ ",NetworkName:"+ad.getNetworkName()+ ",Placement:"+ad.getPlacement()+ ",NetworkPlacement:"+ad.getNetworkPlacement());
                        }

                        @Override
                        public void onAdClicked(final MaxAd ad)
                        {
                            MaxAdFormat format = ad.getFormat();
                            String adName = "";
                            if(format != null){
                                adName = format.getDisplayName();
                            }
                            // Each click records a "click" event carrying the same id and unit id
                            // as the request.
                            AnalyticsUtils.getInstance().uploadEvent(myBannerAd.getId(),myBannerAd.getUnitId(),"click","","",pname,"4",ad.getNetworkName(),ad.getNetworkPlacement(), ad.getRevenue()+"","",adName,"0");
                        }

                        @Override
                        public void onAdHidden(final MaxAd ad)
                        {
                            LogUtil.d(TAG +"onAdHidden", "msg:");
                        }

                        @Override
                        public void onAdExpanded(final MaxAd ad)
                        {
                            LogUtil.d(TAG +"onAdExpanded", "");
                        }

                        @Override
                        public void onAdCollapsed(final MaxAd ad)
                        {
                            LogUtil.d(TAG +"onAdCollapsed", "");
                        }
                    });
                    // The request starts only after both listeners are attached, so no load or
                    // revenue event can be missed.
                    bannerAdView.loadAd();
                }
            }
            // 隐藏本次未请求的 banner
            for (String key : flowApplovinBannerAdEntityHashMap.keySet()) {
                // Hides cached banners whose key is not in this call's list and stops their
                // refresh; their entities stay in the map so they can be reused.
                if (!keySets.contains(key)){
                    FlowApplovinBannerAdEntity flowApplovinBannerAdEntity = flowApplovinBannerAdEntityHashMap.get(key);
                    if (null != flowApplovinBannerAdEntity) {
                        flowApplovinBannerAdEntity.setShowed(false);
                        MaxAdView bannerAdView = flowApplovinBannerAdEntity.getAdView();
                        if (bannerAdView != null){
                            bannerAdView.setVisibility(View.GONE);
                            bannerAdView.stopAutoRefresh();
                        }
                    }
                }
            }
        } catch (Throwable throwable){
            // Because the catch surrounds both loops, one bad entry stops all remaining entries
            // and skips the hiding step for this call.
            LogUtil.e( TAG +"pageBannerAdShow", "catch crash err", throwable);
        }
    }
}
