/*
 * Sends events to the SDK's own backend through SdkApi. When a request fails, the payload goes to
 * FlowSdkReportHandler.addDb under a type code ("0" start, "1" registration, "2" login, "3" ad),
 * or to FlowAppReportHandler.addDb under the event name. The singleton's network callbacks run
 * asynchronously, so callers never get a result. uploadHeartbeat starts a self-rescheduling
 * two-minute heartbeat on the main looper and also schedules checkParam2. That check compares the
 * package name and signature against a configured value and, on a mismatch, reports it and ends
 * the process ten seconds later.
 */
package com.DalreRio.sdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.analytics.reporthandler.FlowAppReportHandler;
import com.DalreRio.sdk.analytics.reporthandler.FlowSdkReportHandler;
import com.DalreRio.sdk.commom.DeviceInfoModel;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.RC4;
import com.DalreRio.sdk.entity.FLowAdAnalyticsEntity;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowAnalytics {
    private static final String TAG = "[FlowAnalytics]";

    private Context mContext;
    private static FlowAnalytics instance = new FlowAnalytics();
    public static FlowAnalytics getInstance(){
        return instance;
    }

    /**
     * RC4-encodes "package&signatureMd5" using the FLOW_APP_KEY channel value and compares the
     * result with APP_PARAM_TEST. An empty APP_PARAM_TEST disables the check entirely. On a
     * mismatch it reports through AnalyticsUtils.uploadParam2, which sends at most once per
     * process, and then posts a kill of the current process 10 * 1000 ms later.
     */
    private void checkParam2(){
        String p = MyCommon.getPackageName(DalrerioApplication.getApp());
        String s = DeviceInfoModel.getInstance().getSignMd5Str(DalrerioApplication.getApp());
        String str1 = RC4.encodeRC4(p+"&"+s, MyCommon.getChannelXml(DalrerioApplication.getApp(),"FLOW_APP_KEY"));
        String str2 = MyCommon.getChannelXml(DalrerioApplication.getApp(),"APP_PARAM_TEST");

        if(TextUtils.isEmpty(str2)){
            return;
        }

        if(!str1.equals(str2)){
            AnalyticsUtils.getInstance().uploadParam2();
            // new Handler() binds to the current thread's Looper; when checkParam2 runs from
            // uploadHeartbeat's posted runnable, that is the looper the check was scheduled on.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    int myPid = android.os.Process.myPid();
                    if(myPid!=0){
                        android.os.Process.killProcess(myPid);
                    }
                }
            };
            handler.postDelayed(runnable,1000*10);
        }
    }

    /**
     * Heartbeat sequence number. It starts at 1 and grows with every heartbeat built, so ids read
     * "<startTime>_1", "<startTime>_2" and so on for the life of the process.
     */
    private int hbCount = 1;
    /**
     * type is "2" while FlowHwSdkManager reports the app in the background, else "1". h_time is
     * "1" only for the first heartbeat and "2" afterwards. On an error, the partly filled object
     * is still returned and sent.
     */
    private JSONObject getHeartBeatJsonObject(boolean first){
        JSONObject jsonObject = new JSONObject();
        try{
            if(FlowHwSdkManager.getInstance().isBackground()){
                jsonObject.put("type","2");
            }else{
                jsonObject.put("type","1");
            }

            if(first){
                jsonObject.put("h_time","1");
            }else{
                jsonObject.put("h_time","2");
            }

            jsonObject.put("id",DalrerioApplication.getStartTime()+"_"+hbCount);
            hbCount++;
        }catch (Throwable throwable){

        }

        return jsonObject;

    }

    /**
     * Main-looper handler shared by every heartbeat post, so heartbeats run on the UI thread
     * whichever thread started the chain.
     */
    private static Handler myHandler = new Handler(Looper.getMainLooper());

    /**
     * Only union, code, event and map are passed to SdkApi. On failure, the whole entity,
     * including di, appid and uid, is serialized with the SDK's Gson and passed to addDb as type
     * "3". A null entity throws here, before any request is made.
     */
    public void adEvent(FLowAdAnalyticsEntity entity){

        SdkApi.getInstance().flowAdEvent(entity.getUnion(), entity.getCode(), entity.getEvent(), entity.getMap(), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int postType, Call call, Response rep, Object obj) {

            }

            @Override
            public void onFailure(int postType, Call call, String msg) {
                LogUtil.d(TAG+"customEvent onFailure msg:"+msg+"code:"+postType);
                try{
                    String json = FlowHwSdkManager.getInstance().getGson().toJson(entity, FLowAdAnalyticsEntity.class);
                    FlowSdkReportHandler.getInstance().addDb("3",json,false,-1,false);
                }catch (Throwable throwable){}
            }
        });
    }

    /**
     * Sends an "after_init" SDK event with empty parameters; failures are only logged, never
     * queued.
     */
    public void afterInit() {
        try {
            HashMap<String, String> params = new HashMap<>();
            SdkApi.getInstance().flowSdkEvent("after_init",params, new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int postType, okhttp3.Call call, final String errMsg) {

                    LogUtil.d(TAG + "afterInit onFailure msg:" + errMsg + "code:" + postType);
                }

                @Override
                public void onSuccess(int postType, Call call, Response rep, Object obj) {

                }
            });
        } catch (Throwable throwable) {
            LogUtil.e(TAG + "afterInit err", throwable);
        }
    }


    //登录之前
    public void beforeLogin(){
        // Same shape as afterInit for "before_login": no parameters, and failures are only logged.
        try{
            HashMap<String,String> params = new HashMap<>();
            SdkApi.getInstance().flowSdkEvent("before_login",params, new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int postType, okhttp3.Call call, final String errMsg) {

                    LogUtil.d(TAG+"before_login onFailure msg:"+errMsg+"code:"+postType);
                }

                @Override
                public void onSuccess(int postType, Call call, Response rep, Object obj) {

                }
            });
        }catch (Throwable throwable){
            LogUtil.e(TAG+"beforeLogin err",throwable);
        }
    }

    /**
     * Flattens the top-level keys of jsonstr into a string map, calling toString on each value, so
     * nested objects arrive as JSON text. For example, {"a":1,"b":{"c":2}} becomes a="1" and
     * b="{"c":2}". An empty or null jsonstr sends no parameters. Malformed JSON throws before the
     * request and is dropped silently, never queued. On request failure, the raw jsonstr is passed
     * to FlowAppReportHandler.addDb under the event name.
     */
    public void customEvent(final String eventName, final String jsonstr){
        try{

            HashMap<String,String> params = new HashMap<>();
            if(!TextUtils.isEmpty(jsonstr)){
                JSONObject jsonObject = new JSONObject(jsonstr);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    params.put(key,jsonObject.opt(key).toString());
                }
            }

            SdkApi.getInstance().flowAppEvent(eventName, params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int postType, Call call, Response rep, Object obj) {

                }

                @Override
                public void onFailure(int postType, Call call, String msg) {

                    LogUtil.d(TAG+"customEvent onFailure msg:"+msg+"code:"+postType);

                    try{
                        FlowAppReportHandler.getInstance().addDb(eventName,jsonstr,false,-1,false);
                    }catch (Throwable throwable){}
                }
            });


        }catch (Throwable throwable){}

    }

    /**
     * Wraps the arguments as {"name":msg,"msg":msg2} and sends them as a custom "error" event, so
     * the payload shares customEvent's failure fallback.
     */
    public void errEvent(String msg,String msg2){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name",msg);
            jsonObject.put("msg",msg2);
            customEvent("error",jsonObject.toString());
        }catch (Throwable throwable){}
    }

    public void init(Context context){
        mContext = context;
    }

    /**
     * Sends inviteId under tab_a as an "invite" SDK event. Both callbacks are empty, so a failure
     * is neither logged nor queued.
     */
    public void inviteEvent(final String inviteId){
        try{
            HashMap<String,String> params = new HashMap<>();
            params.put("tab_a",inviteId);
            SdkApi.getInstance().flowSdkEvent("invite",params, new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int postType, okhttp3.Call call, final String errMsg) {

                }

                @Override
                public void onSuccess(int postType, Call call, Response rep, Object obj) {

                }
            });
        }catch (Throwable throwable){
            LogUtil.e(TAG+"beforeLogin err",throwable);
        }
    }



    //绑定结果
    public void link(final String bindType,final String headUrl,final String nickName,final String thirdId,final String email,final String mobile){

        // Reports a binding result as a "link" SDK event. The map is built outside the try, and
        // failures are only logged, never queued.
        LogUtil.d(TAG+"link event start");

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("bind_type",bindType);
        map.put("headurl",headUrl);
        map.put("nickname",nickName);
        map.put("third_id",thirdId);
        map.put("email",email);
        map.put("phone",mobile);

        try{
            OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int code,Call call, String msg) {
                    LogUtil.d(TAG+"link onFailure msg:"+msg+"code:"+code);
                }
                @Override
                public void onSuccess(int postType,Call call, Response rep, Object obj) {
                }
            };

            SdkApi.getInstance().flowSdkEvent("link",map,callBack);
        }catch (Throwable throwable){
        }
    }

    //login
    public void login(final String type,final String thirdId,final String nickName,final String headUrl,final String language,final String regTime){
        // The map is final so the failure callback can serialize the same fields to JSON and pass
        // them to FlowSdkReportHandler.addDb as type "2".
        try{
            final HashMap map = new HashMap();
            map.put("third_id",thirdId);
            map.put("regtime",regTime);
            map.put("login_type",type);
            map.put("headurl",headUrl);
            map.put("nickname",nickName);
            map.put("language",language);
            SdkApi.getInstance().flowSdkEvent("login",map, new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int postType, okhttp3.Call call, final String errMsg) {
                    LogUtil.d(TAG+"login onFailure msg:"+errMsg+"code:"+postType);
                    try{
                        JSONObject jsonObject = new JSONObject(map);
                        jsonObject.put("uid",thirdId);
                        FlowSdkReportHandler.getInstance().addDb("2",jsonObject.toString(),false,-1,false);
                    }catch (Throwable throwable){}

                }

                @Override
                public void onSuccess(int postType, Call call, Response rep, Object obj) {

                }
            });
        }catch (Throwable throwable){}

    }

    /**
     * Sends a "reg" SDK event. On failure, it builds a separate JSON object from the captured
     * arguments and passes it to addDb as type "1".
     */
    public void signUp(final String registerType, final String uId, final String regTime, final String headUrl, final String nickName, final String language){
        LogUtil.d(TAG+"signUp start");

        try{
            HashMap map = new HashMap();
            map.put("third_id",uId);
            map.put("reg_type",registerType);
            map.put("regtime",regTime);
            map.put("headurl",headUrl);
            map.put("nickname",nickName);
            map.put("language",language);

            SdkApi.getInstance().flowSdkEvent("reg",map, new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int postType, okhttp3.Call call, final String errMsg) {

                    LogUtil.d(TAG+"signUp onFailure msg:"+errMsg+"code:"+postType);

                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("reg_type",registerType);
                        jsonObject.put("uid",uId);
                        jsonObject.put("regtime",regTime);
                        jsonObject.put("headurl",headUrl);
                        jsonObject.put("nickname",nickName);
                        jsonObject.put("language", language);
                        FlowSdkReportHandler.getInstance().addDb("1",jsonObject.toString(),false,-1,false);
                    }catch (Throwable throwable){}

                }

                @Override
                public void onSuccess(int postType, Call call, Response rep, Object obj) {

                }
            });

        }catch (Throwable throwable){}

    }

    /**
     * Uses the dedicated flowStart endpoint. On failure it queues {"f":"<flowType>"} as type "0";
     * for example, flowType 3 gives {"f":"3"}.
     */
    public void startEvent(final int flowType){
        try{
            SdkApi.getInstance().flowStart(flowType, new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int postType, okhttp3.Call call, final String errMsg) {

                    LogUtil.d(TAG+"startEvent onFailure msg:"+errMsg+"code:"+postType);

                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("f",flowType+"");
                        FlowSdkReportHandler.getInstance().addDb("0",jsonObject.toString(),false,-1,false);
                    }catch (Throwable throwable){}

                }

                @Override
                public void onSuccess(int postType, Call call, Response rep, Object obj) {

                }
            });
        }catch (Throwable throwable){}
    }



    //上报心跳
    public void uploadHeartbeat(final boolean isFirst){
        // Each call posts one heartbeat 60*1000*2 = 120000 ms later, and that runnable calls
        // uploadHeartbeat(false) again, so the chain repeats every two minutes with no stop.
        // Calling this twice starts two parallel chains, each advancing the shared hbCount. The
        // two branches differ only in the first flag passed to getHeartBeatJsonObject.
        try{
            if(isFirst){

                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject entity = getHeartBeatJsonObject(true);
                        customEvent("heartbeat",entity.toString());
                        uploadHeartbeat(false);
                    }
                }, 60*1000*2);

            }else{
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject entity = getHeartBeatJsonObject(false);
                        customEvent("heartbeat",entity.toString());
                        uploadHeartbeat(false);
                    }
                }, 60*1000*2);
            }


            //校验包名和签名
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Every call, including each recursive one, also schedules checkParam2 two
                    // minutes out, so the check repeats with every heartbeat. If the first
                    // caller's thread has no Looper, new Handler() throws and only this check is
                    // lost, because the heartbeat was already posted.
                    checkParam2();
                }
            }, 60*1000*2);
        }catch (Throwable throwable){
            LogUtil.e(TAG + " uploadHeartbeat",throwable);
        }

    }


}
