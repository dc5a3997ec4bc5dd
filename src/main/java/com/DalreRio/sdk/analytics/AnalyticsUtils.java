/*
 * Fans each app-level analytics call out to the SDK's own backend (FlowAnalytics) and to the
 * FlowAppFlyerAnalytics, FlowFirebaseAnalytics and FlowFbAnalytics wrappers, so one call site
 * reports an event to every target. Each backend call sits in its own try/catch, so a failure in
 * one wrapper never stops the others and no exception reaches the caller. init must run first with
 * a Context so the wrappers are set up before events arrive. Ad events are packed into a
 * FLowAdAnalyticsEntity and always go to the SDK's own backend before any third-party wrapper sees
 * them.
 */
package com.DalreRio.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFbAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.DeviceInfoModel;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.entity.FLowAdAnalyticsEntity;

import java.util.HashMap;

import org.json.JSONObject;

public class AnalyticsUtils {

    private static final String TAG = "[AnalyticsUtils]";
    /**
     * Eagerly created process-wide singleton; mContext is assigned only by init.
     */
    private static AnalyticsUtils instance = new AnalyticsUtils();
    private Context mContext;

    public static AnalyticsUtils getInstance(){
        return instance;
    }

    /**
     * Static guard set before any reporting, so later calls to uploadParam2 in the same process
     * return without sending anything.
     */
    private static boolean isUploadParam2 = false;

    /**
     * Reports the package name and signature MD5 string as an "uploadErrParam2" error twice:
     * through FlowAnalytics.errEvent, which wraps it as a custom "error" event, and as a
     * FlowFirebaseAnalytics "error" custom event. Any throwable is swallowed without logging.
     */
    public static void uploadParam2(){
        try{
            if(!isUploadParam2){
                // The flag flips before the message is built, so if building or sending throws, no
                // retry happens later in this process.
                isUploadParam2 = true;
                LogUtil.d(TAG+"uploadParam2 start");
                JSONObject jsonObject = new JSONObject();
                String p = MyCommon.getPackageName(DalrerioApplication.getApp());
                String s = DeviceInfoModel.getInstance().getSignMd5Str(DalrerioApplication.getApp());
                String msg = "异常 p:"+p+",s:"+s;
                jsonObject.put("name","uploadErrParam2");
                jsonObject.put("msg",msg);
                FlowAnalytics.getInstance().errEvent("uploadErrParam2",msg);
                FlowFirebaseAnalytics.getInstance().uploadCustomEvent("error",jsonObject.toString());
            }
        }catch (Throwable throwable){
        }
    }

    /**
     * Thin guard around FlowAnalytics.adEvent, which dereferences the entity directly; a null
     * entity therefore ends here as a logged exception instead of a crash.
     */
    public void adEvent(FLowAdAnalyticsEntity entity){
        try{
            FlowAnalytics.getInstance().adEvent(entity);
        }catch (Throwable throwable){
            LogUtil.e(TAG+"adEvent","catch crash err",throwable);
        }
    }

    /**
     * eventName and jsonstr always go unchanged to FlowAnalytics and FlowAppFlyerAnalytics;
     * isUploadThird additionally sends them to FlowFirebaseAnalytics and FlowFbAnalytics. Each
     * target has its own catch, so one failure does not skip the rest.
     */
    public void customEvent(String eventName, boolean isUploadThird, String jsonstr){
        try{
            try{
                FlowAnalytics.getInstance().customEvent(eventName,jsonstr);
            }catch (Throwable throwable){
                LogUtil.e(TAG+"customEvent-FlowAnalytics-uploadCustomEvent","catch crash err",throwable);
            }

            try{
                FlowAppFlyerAnalytics.getInstance().customerEvent(eventName,jsonstr);
            }catch (Throwable throwable){
                LogUtil.e(TAG+"customEvent-FlowAppFlyerAnalytics-uploadCustomEvent","catch crash err",throwable);
            }

            if(isUploadThird){
                try{
                    FlowFirebaseAnalytics.getInstance().uploadCustomEvent(eventName,jsonstr);
                }catch (Throwable throwable){
                    LogUtil.e(TAG+"customEvent-FlowFirebaseAnalytics-uploadCustomEvent","catch crash err",throwable);
                }

                try{
                    FlowFbAnalytics.getInstance().uploadCustomEvent(eventName,jsonstr);
                }catch (Throwable throwable){
                    LogUtil.e(TAG+"customEvent-FlowFbAnalytics-uploadCustomEvent","catch crash err",throwable);
                }

            }
        }catch (Throwable throwable){}
    }

    /**
     * A single catch covers the whole sequence, so an exception in an early step leaves every
     * later wrapper uninitialized. FlowAppFlyerAnalytics needs initSdk before startSdk.
     */
    public void init(Context context){
        try{
            mContext = context;
            FlowAnalytics.getInstance().init(context);
            FlowFirebaseAnalytics.getInstance().init(context);

            FlowAppFlyerAnalytics.getInstance().initSdk(context);
            FlowAppFlyerAnalytics.getInstance().startSdk(context);
            FlowFbAnalytics.getInstance().initSdk(context);
        }catch (Throwable throwable){
            LogUtil.e(TAG+"init","catch crash err",throwable);
        }
    }

    /**
     * Only third and thirdId reach the third-party wrappers; the full profile goes only to
     * FlowAnalytics.login, which runs last. Each call swallows its own errors silently.
     */
    public void loginEvent(String third,String thirdId,String nickName,String headUrl,String language,String regTime){
        try{
            FlowFirebaseAnalytics.getInstance().loginEvent(third, thirdId);
        }catch (Throwable throwable){}

        try{
            FlowAppFlyerAnalytics.getInstance().loginEvent(third, thirdId);
        }catch (Throwable throwable){}

        try{
            FlowFbAnalytics.getInstance().loginEvent(third,thirdId);
        }catch (Throwable throwable){}

        try{
            FlowAnalytics.getInstance().login(third,thirdId,nickName,headUrl,language,regTime);
        }catch (Throwable throwable){}
    }

    /**
     * Reports one ad revenue impression to the SDK backend and, unless adInfo says otherwise, to
     * FlowAppFlyerAnalytics and FlowFirebaseAnalytics. Any exception is logged and ends the
     * method.
     */
    public void revenueEvent(String adInfo, String adTypeStr, String pname, String runion,
                             String rcode, double ad_cpm, String adunitid, String tag, String sub_platform,String precision){

        try{
            String skipThirdAdRevenue = "0";

            // adInfo is caret-separated and its sixth field is the skip flag. For example,
            // "a^b^c^d^e^1" splits into six parts ending in "1", so third parties are skipped.
            // With fewer than six parts the flag stays "0". Because the split limit is 6, extra
            // carets stay inside the last field: "a^b^c^d^e^1^x" yields "1^x", which is not
            // treated as a skip.
            if(!TextUtils.isEmpty(adInfo)){
                String[] ss = adInfo.split("\\^",6);
                if(ss.length == 6){
                    skipThirdAdRevenue = ss[ss.length-1];
                }
            }

            HashMap<String,String> map = new HashMap<>();
            map.put("adtype",adTypeStr);
            map.put("pname",pname);
            map.put("runion",runion);
            map.put("rcode",rcode);
            map.put("precision",precision);
            // ad_cpm is multiplied by 1000 and sent as a decimal string; for example, ad_cpm 0.5
            // gives "500.0".
            map.put("recpm",""+ad_cpm*1000);
            map.put("id",tag);

            //上报给自己的数据
            FLowAdAnalyticsEntity entity = new FLowAdAnalyticsEntity();
            // Device info, app id, the fixed union "5" and the stored login uid build the same
            // envelope that uploadEvent produces.
            entity.setDi(DeviceInfo.getFlowDeviceInfo());
            entity.setAppid(MyCommon.getAppID(DalrerioApplication.getApp()));
            entity.setUnion("5");
            entity.setCode(adunitid);
            entity.setEvent("revenue");
            entity.setMap(map);
            entity.setUid(SpUtil.getInstance().getSpData(DalrerioApplication.getApp(),"login_uid","login_uid"));


            LogUtil.d(TAG+"revenueEvent start" + " FLowAdAnalyticsEntity:"+entity);
            //上报给自己的数据
            AnalyticsUtils.getInstance().adEvent(entity);

            //是否跳过第三方
            if(skipThirdAdRevenue.equals("1")){
                LogUtil.d(TAG+"skipThirdAdRevenue 为 1 不需要上报第三方");
                return;
            }

            // Reached only when the skip flag is not "1". The same entity is reused:
            // FlowAppFlyerAnalytics also gets the raw ad_cpm, and FlowFirebaseAnalytics gets
            // sub_platform and the precision string.
            FlowAppFlyerAnalytics.getInstance().adView(entity,adTypeStr,adunitid,ad_cpm);

            FlowFirebaseAnalytics.getInstance().adView(entity,sub_platform,adunitid,precision);

        }catch (Throwable throwable){
            LogUtil.e(TAG+"revenueEvent err",throwable);
        }

    }

    /**
     * Fans a registration out to all four backends, each isolated by its own silent catch; the
     * FlowFirebaseAnalytics and FlowFbAnalytics wrappers also receive regTime.
     */
    public void signUpEvent(String third,String thirdId,String regTime,String headUrl,String nickName,String language){

        try{
            FlowFirebaseAnalytics.getInstance().signUpEvent(third, thirdId, regTime);
        }catch (Throwable throwable){}

        try{
            FlowAppFlyerAnalytics.getInstance().registerEvent(third,thirdId);
        }catch (Throwable throwable){}

        try{
            FlowAnalytics.getInstance().signUp(third,thirdId,regTime,headUrl,nickName,language);
        }catch (Throwable throwable){}

        try{
            FlowFbAnalytics.getInstance().signUpEvent(third,thirdId,regTime);
        }catch (Throwable throwable){}
    }

    /**
     * f goes as an int to FlowAnalytics and as its decimal string to FlowAppFlyerAnalytics.
     * FlowFirebaseAnalytics and FlowFbAnalytics get a plain "start" custom event with an empty
     * payload.
     */
    public void startEvent(int f){
        try{
            FlowAnalytics.getInstance().startEvent(f);
        }catch (Throwable throwable){}

        try{
            FlowFirebaseAnalytics.getInstance().uploadCustomEvent("start",  "");
        }catch (Throwable throwable){}

        try{
            FlowAppFlyerAnalytics.getInstance().startEvent(f+"");
        }catch (Throwable throwable){
        }

        try{
            FlowFbAnalytics.getInstance().uploadCustomEvent("start",  "");
        }catch (Throwable throwable){}
    }

    /**
     * Builds the ad lifecycle map according to event. "err" adds the error code under key "event"
     * plus msg. "view" adds placement fields with recpm fixed at "0". "play" adds spent and
     * reward. Other event values keep only adtype and id. A null event throws inside the first
     * try, and the method returns after logging without sending anything.
     */
    public void uploadEvent(String id, String unitId, String event, String err, String msg,
                            String pname,
                            String adtype, String union, String page_code, String rcpm,
                            String spent, String reserve1, String reward) {

        // Declared outside the try so the sending steps below can use it; the first catch returns,
        // so those steps never run with an entity that failed to build.
        FLowAdAnalyticsEntity flowAnalyticsEntity = null;
        try{
            LogUtil.d(TAG+"upload ad event start"  + " event:" + event + ",unitId:" + unitId + ", pname:" + pname);
          HashMap<String, String> map = new HashMap<>();
            map.put("adtype", adtype);
            map.put("id", id);
            if (event.equals("err")) {
                map.put("event", err);
                map.put("msg", msg);
            }


            try{
                Double.parseDouble(rcpm);

            }catch (Throwable throwable){
            }

            if (event.equals("view")) {
                map.put("pname", pname);
                map.put("runion", union);
                map.put("rcode", page_code);
                map.put("recpm","0");
            }

            if (event.equals("play")) {
                map.put("spent", spent);
                map.put("runion", union);
                map.put("rcode", page_code);
                map.put("reward", reward);
            }

            // Runs after the view and play branches and writes rcode and runion again with the
            // same values. Its net effect is to add pname for play and all three placement fields
            // for click.
            if (event.equals("click") ||event.equals("view") ||event.equals("play")
            ) {
                map.put("rcode", page_code);
                map.put("pname", pname);
                map.put("runion", union);
            }

            flowAnalyticsEntity = new FLowAdAnalyticsEntity();
            flowAnalyticsEntity.setDi(DeviceInfo.getFlowDeviceInfo());
            flowAnalyticsEntity.setAppid(MyCommon.getAppID(DalrerioApplication.getApp()));
            flowAnalyticsEntity.setUnion("5");
            flowAnalyticsEntity.setCode(unitId);
            flowAnalyticsEntity.setEvent(event);
            flowAnalyticsEntity.setMap(map);
            flowAnalyticsEntity.setUid(SpUtil.getInstance().getSpData(DalrerioApplication.getApp(),"login_uid","login_uid"));



            LogUtil.d(TAG+"uploadEvent FLowAdAnalyticsEntity:"+flowAnalyticsEntity.toString());
        }catch (Throwable throwable){
            LogUtil.e(TAG+"uploadEvent","catch crash err",throwable);
            return;
        }

        try{
            // The SDK backend always receives the entity, whatever the event value.
            AnalyticsUtils.getInstance().adEvent(flowAnalyticsEntity);
        }catch (Throwable throwable){
        }

        try{
            if(event.equals("view")){

            }

            // Click is the only event forwarded to third-party wrappers here; view, play and err
            // stay with the SDK backend.
            if(event.equals("click")){
                FlowAppFlyerAnalytics.getInstance().adClick(flowAnalyticsEntity,adtype,unitId);
                FlowFbAnalytics.getInstance().adClick(adtype,unitId);
            }
        }catch (Throwable throwable){
        }

    }

    //上报心跳
    public void uploadHeartBeat(boolean isAddThread){
        // isAddThread becomes the isFirst flag of FlowAnalytics.uploadHeartbeat, which starts the
        // self-repeating heartbeat chain.
        try{
            FlowAnalytics.getInstance().uploadHeartbeat(isAddThread);
        }catch (Throwable throwable){
        }
    }
}
