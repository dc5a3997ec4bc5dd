/*
 * Acts as the single entry point a game calls: every feature is gated on a one-time
 * initialization, and the calls are then forwarded to managers for login, purchases, ads,
 * analytics, invites, leaderboards and remote storage. Initialization runs as a chain of
 * callbacks: an optional consent view, a permission request, setup of each subsystem, an optional
 * device check that retries, and remote config, after which the static isInit flag is set and the
 * caller receives a JSON result. State shared across calls lives on the singleton. Login and
 * charging flags refuse overlapping requests. After a successful login a payment callback is
 * installed, and later purchase and restore results report through it. The onStop and onResume
 * hooks track moves between background and foreground.
 */
package com.DalreRio.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.ad.model.AppLovinModel;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.analytics.reporthandler.FlowAppReportHandler;
import com.DalreRio.sdk.analytics.reporthandler.FlowSdkReportHandler;
import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.api.DalrerioDefLoginCallback;
import com.DalreRio.sdk.buy.BuyManager;
import com.DalreRio.sdk.buy.paymodel.GooglePlayModel;
import com.DalreRio.sdk.commom.ApkInfo;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.DeviceInfoModel;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.entity.FlowAppParamEntity;
import com.DalreRio.sdk.login.manager.FlowInviteUtils;
import com.DalreRio.sdk.login.manager.FlowLoginManager;
import com.DalreRio.sdk.login.manager.SwitchAccountManager;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.push.FlowFirebaseMessageUtil;
import com.DalreRio.sdk.statistics.FlowFirebaseRemoteConfig;
import com.DalreRio.sdk.statistics.FlowInviteStateManage;
import com.DalreRio.sdk.statistics.FlowLeaderboardScore;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioHwSdkStatus;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.storage.StorageUtils;
import com.DalreRio.sdk.ui.UIManager;
import com.DalreRio.sdk.ui.fragment.ProtocolView1;
import com.DalreRio.sdk.ui.fragment.StartProtocolFragment;
import com.DalreRio.sdk.ui.fragment.UserProtocolDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements both the status interface and its AdAction sub-interface, so one object serves the
 * core calls and the ad calls.
 */
public class FlowHwSdkManager implements DalrerioHwSdkStatus, DalrerioHwSdkStatus.AdAction {
    private static final String TAG="["+FlowHwSdkManager.class.getSimpleName()+"]";
    /**
     * Static, so it lasts for the process rather than for one Activity. It is set true only inside
     * the remote-config callback in finishInit and is checked at the top of most public methods.
     * Once it is true, init does no further work.
     */
    private static boolean isInit=false;
    /**
     * Created on first use by getGson and reused after that.
     */
    private static Gson gson=null;
    /**
     * Bound to the main looper, so the device-check retries run on the UI thread whatever thread
     * the HTTP callback arrives on.
     */
    private static Handler retryHandler=new Handler( Looper.getMainLooper() );
    /**
     * Counter appended to event ids in pushEvent. It starts at 1 and rises by one for each event
     * that carries arguments, and numbering continues across calls because the field is static.
     */
    private static int pushEventId=1;

    /**
     * Last activity passed to init. shopRecovery uses it for its loading dialog and
     * showPrivateFragment uses it for its fragment manager.
     */
    private Activity mActivity;
    /**
     * True from the start of a shopRecovery until the payment callback reports, or until a second
     * shopRecovery call cancels the restore.
     */
    private boolean isRecovery=false;//恢复购买
    /**
     * Set in onStop and cleared in onResume when the app is back in front; onResume calls its
     * callback only on that transition.
     */
    private boolean isBackground=false;
    /**
     * Second part of the decoded device-check answer. It stays empty unless RECORDING_SCREEN is on
     * and the check succeeds.
     */
    private String whiteDeviceId="";
    /**
     * Built from APP_PARAM_1 by setAppParam, and replaced each time setAppParam runs.
     */
    private FlowAppParamEntity entity=null;
    /**
     * init only ever moves this from false to true.
     */
    private boolean useRegion=false;//是否使用region
    /**
     * Text of the use_fb_friends init option, taken via toString; empty when the option is absent.
     */
    private String useFbFriends="";//使用facebook朋友列表
    /**
     * Set by a successful result on any login path and cleared by logout. It gates user info,
     * invite and leaderboard calls.
     */
    private boolean loginSuccess=false;//是否登录成功
    /**
     * Set before a login request and cleared when its result arrives, so a second login call in
     * between is rejected rather than queued.
     */
    private boolean isLogin=false;//登录标志位 防止重复登录
    /**
     * Lets login() retry a failed guest login once; it is reset after the final result is
     * reported.
     */
    private boolean isGuestRetry=false;//游客登录失败已重试过一次
    /**
     * Set when charge hands a purchase to BuyManager. It is cleared by the post-login payment
     * callback or when charge throws, so a second charge in between is refused.
     */
    private boolean iSCharge=false;//是否支付中
    /**
     * Holder idiom: the JVM creates the instance once, on the first access to getInstance, without
     * explicit locking.
     */
    private static class FlowHwSdkManagerHolder{
        private static FlowHwSdkManager instance=new FlowHwSdkManager();
    }
    //单例模式
    public static FlowHwSdkManager getInstance(){
        return FlowHwSdkManagerHolder.instance;
    }
    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private FlowHwSdkManager(){}


    //初始化SDK
    @Override
    public void init(Activity activity, String appv, HashMap<String, Object> hashMap, DalrerioDefCallback dalrerioDefCallback) {
        // The launch event is reported before the consent check, so a launch is counted even while
        // the consent view is still waiting.
        this.mActivity=activity;
        startEvent(activity);
        boolean hideSdkPrivacy=false;
        // The options map may be null, and each key is read on its own. hide_sdk_privacy and
        // use_region are cast straight to Boolean, so callers must pass Boolean values for them.
        if(hashMap!=null){
            Object obj=hashMap.get("hide_sdk_privacy");
            Object objRegion=hashMap.get("use_region");
            Object useFbFriendsObj=hashMap.get("use_fb_friends");
            if(obj!=null){
                hideSdkPrivacy=(Boolean)obj;
            }
            if(objRegion!=null){
                Boolean region=(Boolean)objRegion;
                // A false use_region leaves the field as it was, so once it is enabled it stays on
                // for the life of the instance.
                if(region){
                    this.useRegion=region;
                }
            }
            if(useFbFriendsObj!=null){
                this.useFbFriends=useFbFriendsObj.toString();
            }
        }
        // A channel setting of "1" forces the consent view off whatever option the caller passed.
        if(MyCommon.getChannelXml(activity,"FLOW_HEIDE_PRIVACY").equals("1")){
            hideSdkPrivacy=true;
        }
        //保存appv
        SpUtil.getInstance().saveSp(activity,"appv","appv",appv);
        // The result is discarded, and any throwable is swallowed so that this lookup cannot stop
        // init.
        try {
            BuyManager.getInstance().getProductType();
        }catch (Throwable e){}
        //判断是否已经显示用户隐私政策和服务协议
        if(isInit == false && hideSdkPrivacy==false &&
                SpUtil.getInstance().getBoolean(activity,StartProtocolFragment.NAME,StartProtocolFragment.IS_SHOW) == false){
            //如果没有 手动跳转到引导页面 等待用户处理
            ProtocolView1 view=new ProtocolView1();
            // This branch is reached only when init has not finished, the view is not hidden, and
            // the consent flag stored under StartProtocolFragment's keys is false. Otherwise an
            // uninitialized SDK goes straight to permissions, and an initialized one does nothing
            // and never calls back.
            view.setViewType("protocol");
            view.disableBackPress(false);
            // Whatever code the view reports, the flow goes on to the permission request; the
            // view's result values are not inspected.
            view.setCallBack(new DalrerioSdkCallback() {
                @Override
                public void onFinished(int i, JSONObject jsonObject) {
                    //同意协议 初始化
                    onRequestRunPermission(activity,dalrerioDefCallback);
                }
            });
            view.showAllowingStateLoss(activity.getFragmentManager(),"protocol");
        }else if(isInit == false){
            // A repeat init that arrives before the first one has finished also takes this path,
            // because isInit is set only at the very end. Each such call starts another permission
            // request and setup chain.
            onRequestRunPermission(activity,dalrerioDefCallback);
        }
    }

    /**
     * 申请权限 初始化
     * @param activity
     * @param callback
     */
    private void onRequestRunPermission(final Activity activity,final DalrerioDefCallback callback){
        // Delegates to the public overload and runs all subsystem setup inside its callback. Code
        // 1 means the permission step passed and setup continues; any other code ends init with
        // code 0. Each setup step sits in its own try, so one failing subsystem does not stop the
        // ones after it.
        try {
            //申请权限
            onRequestRunPermission(activity,null, new DalrerioDefCallback() {
                @Override
                public void onFinished(int i, JSONObject jsonObject) {
                    if(i==1){
                        try {
                            //设置firebase用户ID
                            FirebaseCrashlytics.getInstance().setUserId(DeviceInfoModel.getInstance().getDeviceID(activity));
                        }catch (Throwable e){}
                        //设置数据kv数据
                        setAppParam();
                        //获取Firebase 用户信息
                        try {
                            FlowFirebaseAnalytics.asynGetFirebaseAppInstanceId();
                            FlowFirebaseAnalytics.getFirebaseToken();
                            FlowFirebaseAnalytics.getInstanceId();
                        }catch (Throwable e){}
                        //检测报表
                        try {
                            FlowSdkReportHandler.getInstance().check();
                            FlowAppReportHandler.getInstance().check();
                        }catch (Throwable e){}
                        //创建本地数据库
                        try {
                            FlowSdkReportHandler.getInstance().initGGDB(activity);
                            FlowSdkReportHandler.getInstance().initFinishOrderDB(activity);
                        }
                        catch (Throwable e){}
                        //初始化计费通道
                        if(BuyManager.getInstance().canPay(activity)){
                            try {
                                GooglePlayModel.getInstance().init(activity);
                            }
                            catch (Throwable e){}
                        }
                        //初始化后立即发送tick
                        try {
                            AnalyticsUtils.getInstance().uploadHeartBeat(true);
                        }
                        catch (Throwable e){}
                        //初始化firebase消息推送
                        try {
                            FlowFirebaseMessageUtil.getInstance().initSdk(activity);
                        }
                        catch (Throwable e){}
                        //初始化登录
                        try {
                            FlowLoginManager.getInstance().init(activity);
                        }
                        catch (Throwable e){}
                        //初始化Applovin SDK
                        try {
                            // The ad SDK result is only logged. Init does not wait for it, so ads
                            // may still be initializing when the caller gets its init result.
                            AppLovinModel.getInstance().initSdk(activity, new DalrerioSdkCallback() {
                                @Override
                                public void onFinished(int i, JSONObject jsonObject) {
                                    LogUtil.d(TAG+"AppLovinModel init result:"+jsonObject.toString()+",code:"+i);
                                }
                            });
                        }
                        catch (Throwable e){}
                        // When RECORDING_SCREEN is "1", finishing init waits on checkWhiteDevice,
                        // which keeps retrying until the server gives a usable answer. Until then
                        // the caller's init callback is not reached.
                        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
                            //检测录屏白名单
                            checkWhiteDevice(new DalrerioSdkCallback() {
                                @Override
                                public void onFinished(int i, JSONObject jsonObject) {
                                    LogUtil.d(TAG+"checkWhiteDevice RECORDING_SCREEN success");
                                    //完成初始化
                                    finishInit(activity, callback);
                                }
                            });
                            // Returning here keeps finishInit from running twice; the check's
                            // success callback calls it instead.
                            return;//后续操作交由checkWhiteDevice 内执行
                        }
                        //完成初始化
                        finishInit(activity, callback);
                    }else{
                        //权限申请失败
                        try {
                            // A denied permission ends init with code 0 and isInit left false, so
                            // every gated call keeps failing until init is run again.
                            jsonObject=new JSONObject();
                            jsonObject.put("ret",0);
                            jsonObject.put("msg","success");
                            jsonObject.put("os","android");
                            callback.onFinished(0,jsonObject);
                        }
                        catch (Throwable e){}
                    }
                }
            });
        }catch (Throwable e){
            // Reached only if starting the permission request throws; the caller then gets code 0.
            LogUtil.e("onRequestRunPermission",e);
            //申请权限失败
            callback.onFinished(0,MyCommon.jsonMsg("\u7533\u8bf7\u6743\u9650\u5931\u8d25"));
        }
    }
    //初始化firebase远程配置 获取登录方式 回调初始化结果
    private void finishInit(final Activity activity, final DalrerioSdkCallback callback) {
        // The success payload is built only after remote config answers, whatever code remote
        // config reports; that code and its object are ignored. The outer catch covers only a
        // throw while starting remote config.
        final JSONObject jsonObject=new JSONObject();
        try {
            //初始化firebase远程配置
            FlowFirebaseRemoteConfig.getInstance().init(activity, new DalrerioSdkCallback() {
                @Override
                public void onFinished(int i, JSONObject object) {
                    LogUtil.d(TAG+" FlowFirebaseRemoteConfig finish");
                    // Set before the caller's callback runs, so calls made from inside that
                    // callback already pass the init check.
                    isInit=true;
                    // Login types fall back in order: the remote config value, then
                    // FlowLoginManager's value, then the literal guest. For example, an empty
                    // remote value and an empty local value give login_types "guest".
                    String loginParam=FlowFirebaseRemoteConfig.getInstance().getLoginTypes();
                    if(TextUtils.isEmpty(loginParam)){
                        loginParam=FlowLoginManager.getInstance().getLoginParam();
                        if(TextUtils.isEmpty(loginParam)){
                            loginParam="guest";
                        }
                    }
                    try {
                        jsonObject.put("ret",1);
                        jsonObject.put("msg",UIManager.getText("flow_os_initialized_successfully"));
                        jsonObject.put("did",DeviceInfoModel.getInstance().getDeviceID(activity));
                        jsonObject.put("os","android");
                        // Reads back the appv string that init saved to preferences.
                        jsonObject.put("appv",SpUtil.getInstance().getSpData(activity,"appv","appv"));
                        jsonObject.put("pkgv", ApkInfo.getApkVersion(activity));
                        jsonObject.put("sdkv", DalrerioApplication.getSdkV());
                        jsonObject.put("login_types",loginParam);//登录方式
                        // The screen key is added only in RECORDING_SCREEN mode; otherwise it is
                        // absent, not 0.
                        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
                            jsonObject.put("screen",1);//录屏标志
                        }
                        //初始化成功后事件
                        FlowAnalytics.getInstance().afterInit();
                        callback.onFinished(1,jsonObject);
                    } catch (Throwable e) {}
                }
            });
        }catch (Throwable e){
            //初始化失败
            callback.onFinished(0,MyCommon.failCallback("init fail"));
        }
    }

    /**
     * 检查是否在白名单内
     * @param dalrerioSdkCallback
     */
    private void checkWhiteDevice(final DalrerioSdkCallback dalrerioSdkCallback){
        // Asks the server whether this device is listed, with no limit on retries. A failed
        // request waits about 6 seconds, ret 0 waits 3 seconds, and a null body, empty result or
        // undecodable result retries at once. Only a decoded result with at least two parts stores
        // the second part and calls back with code 1. This method never passes any other code to
        // the callback.
        try {
            LogUtil.d(TAG+" checkWhiteDevice start");
            SdkApi.getInstance().checkWhiteDevice(new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int i, Call call, String s) {
                    //请求失败
                    LogUtil.d(TAG+"checkWhiteDevice err code:"+i+",message:"+s);
                    // The outer post schedules an inner one, so the next attempt starts about 6
                    // seconds (3000 + 3000 ms) after the failure.
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                retryHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //继续重试
                                        checkWhiteDevice(dalrerioSdkCallback);
                                    }
                                },3000);
                            }catch (Throwable e){}
                        }
                    },3000);
                }
                @Override
                public void onSuccess(int i, Call call, Response response, Object o) {
                    // A null payload retries straight away, with no delay.
                    if(o==null){
                        LogUtil.d(TAG+"checkWhiteDevice onSuccess but data is null");
                        checkWhiteDevice(dalrerioSdkCallback);
                        return;
                    }
                    String content=String.valueOf(o);
                    LogUtil.d(TAG+"checkWhiteDevice onSuccess data:"+o);
                    try {
                        String deviceId=null;
                        //服务器返回
                        JSONObject json=new JSONObject(content);
                        // optInt gives 0 when ret is missing, so an absent code is handled like an
                        // explicit failure.
                        int retCode=json.optInt("ret");
                        String msg=json.optString("msg");
                        if(retCode==0){
                            //检测失败,重试检测
                            LogUtil.d(TAG+"checkWhiteDevice onSuccess but retCode is fail,msg:"+msg);
                            //继续重试
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkWhiteDevice(dalrerioSdkCallback);
                                }
                            },3000);
                            return;
                        }
                        JSONObject contentJson=json.optJSONObject("content");
                        String result=contentJson.optString("result");
                        // An empty or missing result string retries straight away.
                        if(TextUtils.isEmpty(result)){
                            //继续检测
                            LogUtil.d(TAG+"checkWhiteDevice onSuccess but content is empty,msg:"+msg);
                            checkWhiteDevice(dalrerioSdkCallback);
                            return;
                        }
                        //result 需要使用 FmdszUtils 解密处理
                        FmdszUtils fmdszUtils=FmdszUtils.getFmdszUtils();//获取加密工具
                        String decode=fmdszUtils.decode(result);//解密
                        //解析
                        String[] resultAry=decode.split("_\\^");
                        LogUtil.d(TAG+"checkWhiteDevice onSuccess isAllow:"+decode);
                        // Fewer than two parts means the decode failed; check again.
                        if(resultAry.length<=1){
                            LogUtil.d(TAG+"checkWhiteDevice onSuccess but decode ret is err,resultAry");
                            //继续检测
                            checkWhiteDevice(dalrerioSdkCallback);
                            return;
                        }
                        deviceId=resultAry[1];
                        setWhiteDeviceId(deviceId);
                        //检查完成
                        dalrerioSdkCallback.onFinished(1,new JSONObject());
                    } catch (Throwable catchE) {}
                }
            });
        }catch (Throwable e){}
    }
    //获取服务器时间
    @Override
    public void getTime(DalrerioDefCallback dalrerioDefCallback) {
        // Needs no init. A throw is swallowed without calling the callback.
        try {
            TimeUtil.getServiceTime(dalrerioDefCallback);
        }catch (Throwable e){}
    }
    //指定方式登录
    @Override
    public void customLogin(final Activity activity,String loginType, final DalrerioDefLoginCallback callback) {
        // The before-login event fires even when the call is then rejected for missing init or for
        // a login already in flight. The login type is passed to FlowLoginManager unchanged.
        FlowAnalytics.getInstance().beforeLogin();//登录事件
        if(isInit==false){
            callback.onLoginFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        //重複登錄
        if(isLogin==true){
            callback.onLoginFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_do_not_login_again")));
            LogUtil.d("\u91cd\u8907\u767b\u9304");
            return;
        }
        // Set only after both guards pass, and cleared in the result callback whatever the code.
        isLogin=true;
        FlowLoginManager.getInstance().customLogin(activity, loginType, new DalrerioLoginCallback() {
            @Override
            public void onChargeFinished(int i, JSONObject jsonObject) {}
            @Override
            public void onLoginFinished(final int i, JSONObject jsonObject) {
                isLogin=false;
                if(i==1){loginSuccess=true;}
                // The caller hears the result before the success follow-ups run, so code in the
                // caller's callback runs before the payment callback below is installed.
                callback.onLoginFinished(i,jsonObject);
                if(i==1){
                    //上传推送token
                    FlowFirebaseMessageUtil.getInstance().uploadMessageToken();
                    //检查邀请标志
                    FlowInviteStateManage.getInstance().setState(2,null);
                    //appsflyer登录成功后添加邀请ID
                    FlowAppFlyerAnalytics.getInstance().bindInvite();
                    //登录成功后 设置支付结构
                    GooglePlayModel.getInstance().setPayCallback(new DalrerioLoginCallback() {
                        @Override
                        public void onChargeFinished(int i, JSONObject jsonObject) {
                            iSCharge=false;
                            isRecovery=false;
                            MyCommon.closeLoadingDialog();
                            if(i==0){
                                return;
                            }
                            callback.onChargeFinished(i,jsonObject);
                        }
                        @Override
                        public void onLoginFinished(int i, JSONObject jsonObject) {
                        }
                    });
                    Handler handler=new Handler( Looper.getMainLooper() );
                    //队列检测
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GooglePlayModel.getInstance().queryPurchases(GooglePlayModel.getInstance().getPayCallback(),false);
                            GooglePlayModel.getInstance().qureyPurchases(GooglePlayModel.getInstance().getPayCallback(),false,"subs");
                        }
                    },1500);
                }
            }
        });
    }
    //token登录
    @Override
    public void customLoginToken(final Activity activity, final DalrerioDefLoginCallback callback) {
        // Same guards and success follow-ups as customLogin. It differs only in calling
        // customLoginToken, which takes no login type, and in logging a repeat call as an error
        // with a stack trace.
        FlowAnalytics.getInstance().beforeLogin();//登录事件
        if(isInit==false){
            callback.onLoginFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        if(isLogin == true){
            callback.onLoginFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_do_not_login_again")));
            LogUtil.e("\u91cd\u8907\u767b\u9304",new Throwable("\u91cd\u8907\u767b\u9304"));
            return;
        }
        isLogin=true;
        try {
            FlowLoginManager.getInstance().customLoginToken(activity, new DalrerioLoginCallback() {
                @Override
                public void onChargeFinished(int i, JSONObject jsonObject) {}
                @Override
                public void onLoginFinished(final int i, JSONObject jsonObject) {
                    isLogin=false;
                    if(i==1){loginSuccess=true;}
                    callback.onLoginFinished(i,jsonObject);
                    if(i==1){
                        //上传推送token
                        FlowFirebaseMessageUtil.getInstance().uploadMessageToken();
                        //检查邀请标志
                        FlowInviteStateManage.getInstance().setState(2,null);
                        //appsflyer登录成功后添加邀请ID
                        FlowAppFlyerAnalytics.getInstance().bindInvite();
                        //登录成功后 设置支付结构
                        GooglePlayModel.getInstance().setPayCallback(new DalrerioLoginCallback() {
                            @Override
                            public void onChargeFinished(int i, JSONObject jsonObject) {
                                iSCharge=false;
                                isRecovery=false;
                                MyCommon.closeLoadingDialog();
                                if(i==0){
                                    return;
                                }
                                callback.onChargeFinished(i,jsonObject);
                            }
                            @Override
                            public void onLoginFinished(int i, JSONObject jsonObject) {
                            }
                        });
                        Handler handler=new Handler( Looper.getMainLooper() );
                        //队列检测
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GooglePlayModel.getInstance().queryPurchases(GooglePlayModel.getInstance().getPayCallback(),false);
                                GooglePlayModel.getInstance().qureyPurchases(GooglePlayModel.getInstance().getPayCallback(),false,"subs");
                            }
                        },1500);
                    }
                }
            });
        }catch (Throwable e){}
    }
    //控制登录
    @Override
    public void login(final Activity activity, final DalrerioDefLoginCallback callback) {
        // Same guards as customLogin, but it uses sdkLogin and reports to the caller after the
        // success follow-ups rather than before them.
        FlowAnalytics.getInstance().beforeLogin();//登录事件
        if(isInit==false){
            callback.onLoginFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        //重複登錄
        if(isLogin == true){
            callback.onLoginFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_do_not_login_again")));
            LogUtil.d("\u91cd\u8907\u767b\u9304");
            return;
        }
        isLogin=true;
        try {
            FlowLoginManager.getInstance().sdkLogin(activity, new DalrerioLoginCallback() {
                @Override
                public void onChargeFinished(int i, JSONObject jsonObject) {}
                @Override
                public void onLoginFinished(final int i, JSONObject jsonObject) {
                    isLogin=false;
                    if(i==1){loginSuccess=true;}
                    if(i==1){
                        //上传推送token
                        FlowFirebaseMessageUtil.getInstance().uploadMessageToken();
                        //检查邀请标志
                        FlowInviteStateManage.getInstance().setState(2,null);
                        //appsflyer登录成功后添加邀请ID
                        FlowAppFlyerAnalytics.getInstance().bindInvite();
                        //登录成功后 设置支付结构
                        GooglePlayModel.getInstance().setPayCallback(new DalrerioLoginCallback() {
                            @Override
                            public void onChargeFinished(int i, JSONObject jsonObject) {
                                iSCharge=false;
                                isRecovery=false;
                                MyCommon.closeLoadingDialog();
                                if(i==0){
                                    return;
                                }
                                callback.onChargeFinished(i,jsonObject);
                            }
                            @Override
                            public void onLoginFinished(int i, JSONObject jsonObject) {
                            }
                        });
                        Handler handler=new Handler( Looper.getMainLooper() );
                        //队列检测
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GooglePlayModel.getInstance().queryPurchases(GooglePlayModel.getInstance().getPayCallback(),false);
                                GooglePlayModel.getInstance().qureyPurchases(GooglePlayModel.getInstance().getPayCallback(),false,"subs");
                            }
                        },1500);
                    }else if(getFlowAppParamEntity().getLoginParam().equals("guest") && !isGuestRetry){
                        //如果登录失败,且是游客登录的情况下 重试一次
                        isGuestRetry=true;
                        login(activity,callback);
                        return;
                    }
                    // Reached on success, on a non-guest failure, or when the retry ends.
                    // Resetting the flag here lets the next login call retry again.
                    isGuestRetry=false;
                    callback.onLoginFinished(i,jsonObject);
                }
            });
        }catch (Throwable e){}
    }
    //退出登录
    @Override
    public void logout(Activity activity, final DalrerioDefCallback callback) {
        // loginSuccess is cleared on any result code from FlowLoginManager, not only on success.
        // The payment callback installed at login is left in place.
        if(isInit==false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        FlowLoginManager.getInstance().logout(activity, new DalrerioSdkCallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                loginSuccess=false;
                callback.onFinished(i,jsonObject);
            }
        });
    }
    //显示退出视图
    @Override
    public void exit(Activity activity, DalrerioDefCallback callback) {
        // No init check here. A throw is swallowed, and the callback is then not called.
        try {
            FlowLoginManager.getInstance().showExitView(activity, callback);
        }catch (Throwable e){}
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG+"onActivityResult start");
        // Every result goes to both handlers, in this order, with no filtering by request code
        // here.
        FlowLoginManager.getInstance().onActivityResult(requestCode,resultCode,data);
        FlowInviteUtils.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }
    @Override
    public void pushEvent(Activity activity, String eventName, boolean clearCache, HashMap<String, Object> eventArgs) {
        // Events sent before init are dropped after a log line.
        if(isInit==false){
            LogUtil.d(TAG+"customEvent \u672a\u521d\u59cb\u5316");
            return;
        }
        try {
            String internalEx="";
            if(eventArgs!=null){
                // The id is written into the caller's own map before it is serialized. For
                // example, start time S with a counter of 4 gives id "S_4", and the counter
                // becomes 5. Null args send an empty string with no id and leave the counter
                // unchanged.
                eventArgs.put("id",DalrerioApplication.getStartTime()+"_"+pushEventId);
                pushEventId=pushEventId+1;
                internalEx=new JSONObject(eventArgs).toString();
            }
            LogUtil.d(TAG+" pushEvent customEvent eventName:"+eventName+",eventMap:"+eventArgs);
            AnalyticsUtils.getInstance().customEvent(eventName,clearCache,internalEx);
        }
        catch (Throwable e){}
    }
    /**
     * This hook and onStart, onRestart, onPause, onDestroy, onNewIntent, onWindowFocusChanged and
     * onBackPressed only log; onBackPressed never calls its callback.
     */
    @Override
    public void onCreate(Activity activity) {
        LogUtil.d(TAG+"onCreate start");
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d(TAG+"onStart start");
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d(TAG+"onRestart start");
    }

    @Override
    public void onResume(Activity activity,DalrerioDefCallback callback) {
        // PermissionManager is told about every resume first. The callback fires only when the app
        // returns from the background; a resume while it stayed in front reports nothing.
        LogUtil.d(TAG+"onResume start");
        PermissionManager.getInstance().onResume(activity);
        // Returning needs only one of the two checks to pass, while onStop marks the app as in the
        // background when either check fails.
        if(isBackground && (DeviceInfo.isAppOnForeground(activity) || DeviceInfo.isAppTopTask(activity))){
            LogUtil.i("\u5de5\u5177SDK , \u5e94\u7528\u56de\u5230 \u524d\u53f0");
            isBackground=false;
            try{
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("ret",1);
                jsonObject.put("msg","\u5e94\u7528\u56de\u5230 \u524d\u53f0");
                callback.onFinished(1,jsonObject);
            }catch (Throwable e){}
            //启动事件-回到前台
            AnalyticsUtils.getInstance().startEvent(3);
        }
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d(TAG+"onPause start");
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d(TAG+"onStop start");
        try {
            // Losing top-task status alone is enough to mark the app as in the background.
            if(!DeviceInfo.isAppOnForeground(activity) || !DeviceInfo.isAppTopTask(activity)){
                LogUtil.d("\u5de5\u5177SDK , \u5e94\u7528\u8fdb\u5165 \u540e\u53f0");
                isBackground=true;
            }
        }catch (Throwable e){}
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d(TAG+"onDestroy start");
    }

    @Override
    public void onNewIntent(Activity activity,Intent intent) {
        LogUtil.d(TAG+"onNewIntent start");
    }

    @Override
    public void onWindowFocusChanged(Activity activity,boolean hasFocus) {
        LogUtil.d(TAG+"onWindowFocusChanged start");
    }

    @Override
    public void onBackPressed(Activity activity, DalrerioDefCallback dalrerioDefCallback) {
        LogUtil.d(TAG+"onBackPressed start");
    }

    @Override
    @Deprecated
    public void chargeCode(DalrerioDefCallback dalrerioDefCallback) {
        // Asks BuyManager for the charge currency after the init check.
        if(isInit == false){
            LogUtil.d(TAG+"chargeCode \u672a\u521d\u59cb\u5316");
            dalrerioDefCallback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        BuyManager.getInstance().getChargeCurrency(dalrerioDefCallback);
    }

    @Override
    public void chargeProducts(List<String> productsIdArray, DalrerioDefCallback dalrerioDefCallback) {
        // No init check here; the list goes straight to BuyManager.
        BuyManager.getInstance().chargeProducts(productsIdArray,dalrerioDefCallback);
    }

    @Override
    public void charge(Activity activity, HashMap<String, Object> hashMap) {
        // Results go only through the payment callback installed by the last successful login.
        // Before any login it may be null, and a rejection is then only logged, if at all. The
        // guards run in order: init, restore in progress, empty options, purchase already in
        // progress.
        DalrerioLoginCallback callback=GooglePlayModel.getInstance().getPayCallback();
        try {
            if(isInit == false){
                LogUtil.d(TAG+"charge \u672a\u521d\u59cb\u5316");
                if(callback!=null){
                    callback.onChargeFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
                }
                return;
            }
            //如果正在补单中
            if(GooglePlayModel.getInstance().isRunRetryQuery()){
                if(callback!=null){
                    callback.onChargeFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_buy_restore_progress")));
                }
                return;
            }
            if(hashMap==null || hashMap.size()<=0){
                if(callback!=null){
                    callback.onChargeFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                }
                return;
            }
            try {
                LogUtil.d(TAG+" charge isCharge:"+iSCharge);
                if(iSCharge == true){
                    if(callback!=null){
                        callback.onChargeFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_buy_payment_is_in_progress")));
                    }
                    return;
                }
                // The flag and dialog are set before buy. The payment callback clears both when
                // BuyManager reports, and the catch below clears the flag if buy throws.
                iSCharge=true;
                MyCommon.showLoadingDialog(activity,UIManager.getText("flow_os_loading"));
                // The options map becomes the purchase JSON unchanged.
                JSONObject jsonObject=new JSONObject(hashMap);
                BuyManager.getInstance().buy(activity,jsonObject);
            }catch (Throwable e){
                LogUtil.e(TAG+" charge err",e);
                if(callback!=null){
                    callback.onChargeFinished(0,MyCommon.failCallback(e.getMessage()));
                }
                iSCharge=false;
            }
        }catch (Throwable e){
            iSCharge=false;
        }
    }
    @Override
    public void chargeFinish(String orderCode) {
        try {
            // Before init the order code is ignored after a log line; otherwise it goes to
            // BuyManager as given.
            if(isInit == false){
                LogUtil.d(TAG+"chargeFinish \u672a\u521d\u59cb\u5316");
                return;
            }
            BuyManager.getInstance().chargeFinish(orderCode);
        }catch (Throwable e){}
    }
    //Applovin
    @Override
    public void rewardAdPreload(Activity activity, String adKey) {
        if(isInit == false){
            LogUtil.d(TAG+"rewardAdPreload \u672a\u521d\u59cb\u5316");
            return;
        }
        // In RECORDING_SCREEN mode preloads are skipped, matching the show methods, which return
        // success without an ad in that mode.
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            return;
        }
        AppLovinModel.getInstance().preLoadRewardAd(activity,adKey,"");
    }

    @Override
    public void rewardAdPreload(final Activity activity, String adKey, DalrerioDefCallback callback) {
        try {
            // Unlike the two-argument form, this one has no init or RECORDING_SCREEN check, and it
            // calls preloadRewardAd rather than preLoadRewardAd.
            AppLovinModel.getInstance().preloadRewardAd(activity,adKey,"",callback);
        }catch (Throwable e){
            LogUtil.e(TAG+"rewardAdPreload-callback","catch crash err",e);
        }
    }

    @Override
    public void rewardAdShow(final Activity activity, String scene,String adKey, HashMap<String, Object> option, final DalrerioDefCallback callback) {
        if(isInit == false){
            LogUtil.d(TAG+"rewardAdShow \u672a\u521d\u59cb\u5316");
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        // In this mode the caller gets code 1 with msg "success" at once and no ad is shown.
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            //返回成功
            retSuccessCallback(callback);
            return;
        }
        MyCommon.showLoadingDialog(activity,UIManager.getText("flow_os_loading"));
        AppLovinModel.getInstance().showReward(activity, adKey,scene, option, new DalrerioSdkCallback() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                // The dialog is closed on any result code before the result is passed on.
                MyCommon.closeLoadingDialog();
                callback.onFinished(code,jsonObject);
            }
        });
    }

    @Override
    public void nativeAdPreload(Activity activity, String adKey, int width, int height) {
        if(isInit == false){
            LogUtil.d(TAG+"nativeAdPreload \u672a\u521d\u59cb\u5316");
            return;
        }
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            return;
        }
        // Preload passes an empty scene and 0 for both x and y.
        AppLovinModel.getInstance().preloadMRECsAd(activity,"",adKey,width,height,0,0);
    }

    @Override
    public void nativeAdClose(Activity activity, String scene,String adKey) {
        if(isInit == false){
            LogUtil.d(TAG+"nativeAdClose \u672a\u521d\u59cb\u5316");
            return;
        }
        // There is no RECORDING_SCREEN check here, so the close runs in that mode too.
        AppLovinModel.getInstance().closeMRECsAd(activity,scene,adKey);
    }

    @Override
    public void nativeAdShow(Activity activity,String scene,String adKey, int width, int height, int x, int y, DalrerioDefCallback callback) {
        if(isInit == false){
            LogUtil.d(TAG+"nativeAdShow \u672a\u521d\u59cb\u5316");
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            //返回成功
            retSuccessCallback(callback);
            return;
        }
        // No loading dialog on this path; the caller's callback goes straight to AppLovinModel.
        AppLovinModel.getInstance().showMRECsAd(activity,scene,adKey,width,height,x,y,callback);
    }

    @Override
    public void fullVideoAdPreload(Activity activity, String adKey) {
        if(isInit == false){
            LogUtil.d(TAG+"fullVideoAdPreload \u672a\u521d\u59cb\u5316");
            return;
        }
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            return;
        }
        // The scene comes before the key here, the opposite order to the preLoadRewardAd call.
        AppLovinModel.getInstance().preLoadFullAd(activity,"",adKey);
    }

    @Override
    public void fullVideoAdShow(final Activity activity, String scene,String adKey, HashMap<String, Object> option, final DalrerioDefCallback callback) {
        if(isInit == false){
            LogUtil.d(TAG+"fullVideoAdShow \u672a\u521d\u59cb\u5316");
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        boolean skipLoading=false;
        // skipLoading comes as text ("true") from U3dBridge or as a Boolean; anything else leaves
        // the loading dialog on.
        if(option!=null && option.containsKey("skipLoading")){
            try {
                skipLoading = Boolean.parseBoolean(String.valueOf(option.get("skipLoading")));
            }catch (Throwable e){
                LogUtil.e(TAG+"option.get(\"skipLoading\")err",e);
            }
        }
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            //返回成功
            retSuccessCallback(callback);
            return;
        }
        if(!skipLoading){
            MyCommon.showLoadingDialog(activity,UIManager.getText("flow_os_loading"));
        }
        AppLovinModel.getInstance().showFullAd(activity, scene,adKey, option, new DalrerioSdkCallback() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                // Called even when skipLoading kept the dialog from showing.
                MyCommon.closeLoadingDialog();
                callback.onFinished(code,jsonObject);
            }
        });
    }

    @Override
    public void pageBannerShow(Activity activity, List<HashMap<String, Object>> list) {
        if(isInit == false){
            LogUtil.d(TAG+"pageBannerShow \u672a\u521d\u59cb\u5316");
            return;
        }
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            return;
        }
        // The list entries are passed on unchanged.
        AppLovinModel.getInstance().pageBannerShow(activity,list);
    }
    @Override
    public String getUserInfo(){
        // Returns an empty string, not null, when the SDK is not initialized or no login has
        // succeeded.
        if(isInit == false){
            return "";
        }
        if(isLoginSuccess() == false){
            return "";
        }
        return FlowLoginManager.getInstance().getUserInfo();
    }
    @Override
    public void updateUserInfo(Activity activity,String data,DalrerioDefCallback callback){
        if(isInit == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        // The not-logged-in case reuses the please-initialize message.
        if(isLoginSuccess() == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        // The host is HTTP, then the region prefix, then SDK_DOMAIN. For example, a
        // DefApiRegionParam of "eu" puts "eu-" between HTTP and the domain; an empty region adds
        // nothing.
        String url=SdkUrlApi.HTTP+getInstance().getFlowAppApiRegion()+SdkUrlApi.SDK_DOMAIN+"/proxygo/sdk/leaderboard/user";
        // The callback is not passed on, and this path does not call it.
        FlowLoginManager.getInstance().updateUserInfo(data,url);
    }
    @Override
    public void remoteDataSave(String key, String jsonValue, DalrerioDefCallback callback) {
        try {
            // No init or login check here; throws are swallowed without calling the callback.
            StorageUtils.getInstance().saveData(key,jsonValue,callback);
        }catch (Throwable e){}
    }
    @Override
    public void remoteDataRead(String key, DalrerioDefCallback callback) {
        try {
            StorageUtils.getInstance().loadData(key,callback);
        }catch (Throwable e){}
    }
    @Override
    public void requestReview(Activity activity, DalrerioDefCallback callback) {
        try {
            // Throws are swallowed, and the callback is then not called.
            FlowLoginManager.getInstance().showGoogleReview(activity, callback);
        }catch (Throwable e){}
    }
    @Override
    public void showPrivate() {
        try{
            // false selects the view type that is not the agreement.
            showPrivateFragment(false);
        }catch (Throwable e){}
    }
    @Override
    public void showUser() {
        try{
            showPrivateFragment(true);
        }catch (Throwable e){}
    }

    //AB测试
    @Override
    public void abtestConfig(Activity activity, DalrerioDefCallback callback){
        try{
            FlowFirebaseRemoteConfig.getInstance().getAbConfig(activity, callback);
        }catch (Throwable e){}
    }

    //展示隐私政策或用户协议
    private void showPrivateFragment(boolean showAgreement){
        try{
            // Uses the activity saved by init; before init that activity is null and the resulting
            // throw is swallowed.
            UserProtocolDialogFragment fragment=new UserProtocolDialogFragment();
            if(showAgreement){
                fragment.setType("agreement");
            }else{
                fragment.setType("");
            }
            fragment.showAllowingStateLoss(getmActivity().getFragmentManager(),"");
        }catch (Throwable e){}
    }

    @Override
    public int getCutoutHeight(Activity activity, int statusBarHeight) {
        // Pure delegation, with no init check.
        return DeviceInfoModel.getInstance().getCutoutHeight(activity,statusBarHeight);
    }

    @Override
    public void link(Activity activity, String type, boolean comfirm, DalrerioDefCallback callback){
        try {
            // The comfirm flag is passed on unchanged. Only a throw while starting the link gives
            // "bind fail".
            SwitchAccountManager.getInstance().linkAccount(activity,type,comfirm,callback);
        }catch (Throwable e){
            LogUtil.e("\u7ed1\u5b9aerr\u5931\u8d25",e);
            callback.onFinished(0,MyCommon.failCallback("bind fail"));
        }
    }
    @Override
    public String getLinkList(){
        // A null or empty result and any throw all become "", so callers never receive null.
        try {
            String json = SwitchAccountManager.getInstance().getLinkList();
            if(TextUtils.isEmpty(json)){
                return "";
            }
            return json;
        }catch (Throwable e){
            return "";
        }
    }
    @Override
    public String getLinkedList(){
        // Same conversion to "" as getLinkList.
        try {
            String json = SwitchAccountManager.getInstance().getLinkedList();
            if(TextUtils.isEmpty(json)){
                return "";
            }
            return json;
        }catch (Throwable e){
            return "";
        }
    }

    /**
     * Empty until a device check has succeeded.
     */
    public String getWhiteDeviceId() {
        return whiteDeviceId;
    }

    @Override
    public void socialInvite(Activity activity, String inviteTitle, String inviteMsg, String push, DalrerioDefCallback callback){
        try {
            // No init or login check here; throws are swallowed.
            FlowInviteUtils.getInstance().invite(activity, inviteTitle,inviteMsg,push,callback);
        }catch (Throwable e){}
    }

    @Override
    public void socialInviteReward(DalrerioDefCallback callback) {
        // The not-logged-in case reuses the please-initialize message.
        if(isInit == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        if(isLoginSuccess() == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        try {
            FlowInviteUtils.getInstance().validInvite(callback);
        }catch (Throwable e){}
    }

    @Override
    public int socialFromType() {
        // Reads media_source under FlowInviteStateManageSpKey: "invite" gives 1 and "share" gives
        // 2. Any other value, a missing value, or a call before init or login gives 0.
        if(!isInit){
            LogUtil.d(TAG+"Pls init first");
            return 0;
        }
        if(!isLoginSuccess()){
            LogUtil.d(TAG+"Pls login first");
            return 0;
        }
        int type=0;
        try {
            String media = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "media_source");
            if(TextUtils.isEmpty(media)){
                return type;
            }
            if(media.equals("invite")){
                type=1;
            }
            if(media.equals("share")){
                type=2;
            }
        }
        catch (Throwable e){
            LogUtil.e(TAG+"socialFromType err",e);
        }
        return type;
    }

    @Override
    public void socialInviteFrom(DalrerioDefCallback callback) {
        // No checks here; the callback is stored for FlowInviteStateManage to use later.
        FlowInviteStateManage.getInstance().setInviteCallBack(callback);
    }

    @Override
    public void socialInviteCount(String type,DalrerioDefCallback callback) {
        // The type string is passed to the invite helper unchanged.
        if(isInit == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        if(isLoginSuccess() == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        try {
            FlowInviteUtils.getInstance().getInvites(type,callback);
        }catch (Throwable e){
            LogUtil.e(TAG+"socialInviteCount err",e);
        }
    }

    @Override
    public void leaderboardScore(int score) {
        // Before init or login the score is dropped after a log line, and the caller gets no
        // feedback.
        if(!isInit){
            LogUtil.d(TAG+"Pls init first");
            return;
        }
        if(!isLoginSuccess()){
            LogUtil.d(TAG+"Pls login first");
            return;
        }
        FlowLeaderboardScore.getInstance().leaderboardScore(score);
    }

    @Override
    public void leaderboardQueryInit(String key,int type,String highest) {
        // Dropped under the same conditions as leaderboardScore; highest is passed on as text.
        if(!isInit){
            LogUtil.d(TAG+"Pls init first");
            return;
        }
        if(!isLoginSuccess()){
            LogUtil.d(TAG+"Pls login first");
            return;
        }
        FlowLeaderboardScore.getInstance().leaderboardQueryInit(key,type,highest);
    }

    @Override
    public void leaderboardQuery(String key,boolean allTime,DalrerioDefCallback callback) {
        // The not-logged-in case reuses the please-initialize message.
        if(isInit == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        if(isLoginSuccess() == false){
            callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        FlowLeaderboardScore.getInstance().leaderboardQuery(key,allTime,callback);
    }

    @Override
    public void shopRecovery() {
        // Works as a toggle. The first call sets isRecovery, shows the restore dialog on the
        // activity saved by init, and asks BuyManager to restore. A second call before the payment
        // callback reports cancels it: the dialog closes, both restore flags clear, and the caller
        // gets code 0 with the no-transactions message.
        DalrerioLoginCallback callback=GooglePlayModel.getInstance().getPayCallback();
        try {
            if(isInit == false){
                LogUtil.d(TAG+"shopRecovery \u672a\u521d\u59cb\u5316");
                if(callback!=null){
                    callback.onChargeFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
                }
                return;
            }
            LogUtil.d(TAG+" shopRecovery isRecovery:"+isRecovery);
            if(isRecovery == true){
                MyCommon.closeLoadingDialog();
                isRecovery=false;
                GooglePlayModel.getInstance().setRunRetryQuery(false);
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("ret",0);
                jsonObject.put("msg",UIManager.getText("flow_os_buy_no_transactions_to_restore"));
                callback.onChargeFinished(0,jsonObject);
                return;
            }
            isRecovery=true;
            MyCommon.showLoadingDialog(mActivity,UIManager.getText("flow_os_buy_restore_progress"));
            BuyManager.getInstance().shopRecovery(callback);
        }catch (Throwable e){
            // Resets the dialog and both flags without notifying the caller.
            MyCommon.closeLoadingDialog();
            isRecovery=false;
            GooglePlayModel.getInstance().setRunRetryQuery(false);
        }
    }

    //权限处理
    public void onRequestPermissionsResult(Activity activity,int requestCode,
                                           String[] permissions,
                                           int[] grantResults){
        // The host activity forwards its permission results here, and they go straight to
        // PermissionManager.
        LogUtil.d(TAG+"onRequestPermissionsResult");
        PermissionManager.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }
    //申请权限
    public void onRequestRunPermission(final Activity activity,
                                       List<String> requestPermission,
                                       DalrerioDefCallback callback){
        // Init calls this with a null list. Throws are swallowed without calling the callback.
        LogUtil.d(TAG+"onRequestRunPermission");
        try {
            PermissionManager.getInstance().onRequestRunPermission(activity,requestPermission,callback);
        }catch (Throwable e){}
    }
    //返回成功callback
    private void retSuccessCallback(DalrerioSdkCallback callback){
        // Payload is ret 1 with msg "success", sent with code 1.
        try{
            JSONObject json=new JSONObject();
            json.put("ret",1);
            json.put("msg","success");
            callback.onFinished(1,json);
        }catch (Throwable e){}
    }
    //上报启动事件
    private void startEvent(Activity activity){
        // The first launch is detected by the first_open preference being absent. The first call
        // writes it, so code 1 is sent once and code 2 on each later launch for as long as the
        // stored value lasts.
        String first=SpUtil.getInstance().getSpData(activity,"first_open","first_open");
        if(TextUtils.isEmpty(first)){
            //保存数据
            SpUtil.getInstance().saveSp(activity,"first_open","first_open","first_open");
            //启动事件-第一次启动
            AnalyticsUtils.getInstance().startEvent(1);
        }else{
            //启动事件
            AnalyticsUtils.getInstance().startEvent(2);
        }
    }
    public Activity getmActivity() {
        return mActivity;
    }
    public boolean isBackground(){
        return isBackground;
    }
    public FlowAppParamEntity getFlowAppParamEntity() {
        // Parses on first use. The entity is created before parsing starts, so it is returned even
        // if parsing fails partway.
        if(entity==null){
            setAppParam();
        }
        return entity;
    }
    //解析kv数据
    private void setAppParam(){
        // Fields are separated by "^". For example, "gp^guest^eu^1" sets payment "gp", login
        // "guest", region "eu" and fb friends "1". Fields past the fourth are ignored, and fewer
        // fields leave the later ones unset.
        try {
            entity=new FlowAppParamEntity();
            String appParam_1=MyCommon.getChannelXml(DalrerioApplication.getApp(),"APP_PARAM_1");
            String[] appParams=appParam_1.split("\\^");
            if(appParams.length>0){
                entity.setPaymentParam(appParams[0]);
            }
            if(appParams.length>=2){
                entity.setLoginParam(appParams[1]);
            }
            if(appParams.length>=3){
                entity.setDefApiRegionParam(appParams[2]);
            }
            if(appParams.length>=4){
                entity.setFbUserFriendsParam(appParams[3]);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG+"setAppParam err",e);
        }
    }
    //加载gson协议库
    public Gson getGson(){
        // Created on first use and shared after that.
        if(gson==null){
            gson=new Gson();
        }
        return gson;
    }

    //是否使用region
    public boolean isUseRegion() {
        // True only if init received use_region as true.
        return useRegion;
    }

    //拼接区域参数
    public String getFlowAppApiRegion() {
        // For example, region "eu" gives "eu-" and an empty region gives "", so the host prefix
        // appears only when a region is configured.
        String region=FlowHwSdkManager.getInstance().getFlowAppParamEntity().getDefApiRegionParam();
        if(!TextUtils.isEmpty(region)){
            return region+"-";
        }
        return "";
    }

    //记录 白名单ID
    private void setWhiteDeviceId(String whiteDeviceId) {
        // checkWhiteDevice is the only caller in this class.
        this.whiteDeviceId = whiteDeviceId;
    }

    public boolean isLoginSuccess() {
        // Reflects the last login result or logout seen by this instance.
        return loginSuccess;
    }
}
