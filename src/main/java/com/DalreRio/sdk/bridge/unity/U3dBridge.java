/*
 * Connects a Unity game to a native Android SDK singleton through one eager singleton whose public
 * methods are the entry points Unity calls. Most calls hop to the Android main thread, then call
 * the SDK with UnityPlayer.currentActivity, catching and logging whatever the SDK throws. SDK
 * results come back through listeners that wrap the JSON in an envelope with a numeric event code.
 * That envelope is sent to the Unity GameObject whose name init stored in callback, by calling its
 * flowHwSDKCallback method. A few getters return values directly on the caller's thread. The
 * stored name must be set by init before replies can reach Unity.
 */
package com.DalreRio.sdk.bridge.unity;

import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioPlatform;
import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.api.DalrerioDefLoginCallback;
import com.DalreRio.sdk.commom.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * U3d调用类
 */

public class U3dBridge {
    /**
     * Only the updateUserInfo result log uses this constant; the other log calls spell the same
     * prefix out inline.
     */
    private static final String TAG = "[FlowU3dBridge]";
    /**
     * UnitySendMessage invokes a method with this exact name, taking one string, on the receiving
     * GameObject, so the Unity-side script must declare it.
     */
    private static final String FUN_NAME = "flowHwSDKCallback";
    /**
     * Created when the class loads, so every caller shares one instance and therefore one stored
     * callback name.
     */
    private static final U3dBridge instance = new U3dBridge();

    /**
     * Unity reaches every other member through this accessor.
     */
    public static U3dBridge getInstance() {
        return instance;
    }

    /**
     * Name of the Unity GameObject that receives replies; it is "" until doInit runs and is
     * overwritten by each later init. It is written only in doInit, which runs on the main thread.
     */
    private String callback ="";

    /**
     * An empty callBack returns at once without touching the stored name, so an earlier
     * registration keeps receiving replies. When called from another thread, this method returns
     * before the SDK init has even started.
     */
    public void init(final String callBack, final String appv, final String option) {
        if(TextUtils.isEmpty(callBack)){
            showLog("init callBack is null");
            return;
        }

        // The same check-then-post pattern recurs in nearly every public method below. Work is run
        // directly on the main thread or posted to it with runOnUiThread. The parameters are
        // declared final so the anonymous Runnable can capture them.
        if(Looper.myLooper() != Looper.getMainLooper()){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doInit(callBack,appv,option);
                }
            });
        }else{
            doInit(callBack,appv,option);
        }
    }
    /**
     * The callback name is stored before appv is validated. With an empty appv the name is still
     * kept, but the SDK init is skipped, so Unity never gets an event 0 reply.
     */
    private void doInit(String callback,String appv,String option){
        this.callback = callback;
        try {
            if(TextUtils.isEmpty(appv)){
                showLog("init appv is null appv:"+appv);
                return;
            }

            // options stays null when option is empty, so the SDK then receives null rather than
            // an empty map.
            HashMap<String,Object> options = null;
            if(!TextUtils.isEmpty(option)){
                options = new HashMap<>();
                // Only two keys are read and any other keys are ignored. optBoolean yields false
                // for a missing key, so {"use_region":true} gives hide_sdk_privacy=false and
                // use_region=true. Malformed JSON throws here and is only logged, so the SDK init
                // is never called.
                JSONObject jsonObject = new JSONObject(option);
                boolean hideSdkPrivacy = jsonObject.optBoolean("hide_sdk_privacy");
                boolean useRegion = jsonObject.optBoolean("use_region");
                options.put("hide_sdk_privacy",hideSdkPrivacy);
                options.put("use_region",useRegion);
            }

            // The SDK reply becomes event 0 for Unity. The int state is dropped, and only the JSON
            // object is forwarded.
            DalrerioPlatform.getInstance().init(UnityPlayer.currentActivity, appv, options, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    initCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]init err", e);
        }
    }

    /**
     * Same main-thread dispatch as init; a call from Unity's thread returns before login starts.
     */
    public void login() {
        if(Looper.myLooper() == Looper.getMainLooper()){
            doLogin();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLogin();
                }
            });
        }
    }
    /**
     * Runs on the main thread, either called directly or from the posted Runnable.
     */
    private void doLogin(){
        try {
            showLog("login start");
            // One listener reports two kinds of result: purchase results go to chargeCallback as
            // event 6, and login results to loginCallback as event 1. login, customLogin and
            // customLoginToken install the same pairing, and these listeners are the only place in
            // this class that produces event 6.
            DalrerioPlatform.getInstance().login(UnityPlayer.currentActivity, new DalrerioDefLoginCallback() {
                @Override
                public void onChargeFinished(int state, JSONObject object) {
                    chargeCallback(object);
                }

                @Override
                public void onLoginFinished(int state, JSONObject object) {
                    loginCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]login", "catch crash err",e);
        }
    }

    /**
     * Dispatches like login; the result later reaches Unity as event 9.
     */
    public void logout() {
        if(Looper.myLooper() == Looper.getMainLooper()){
            doLogout();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLogout();
                }
            });
        }
    }
    private void doLogout(){
        try {
            showLog("logout start");
            // The SDK reply is forwarded through logoutCallback, which drops it if no callback
            // name is stored.
            DalrerioPlatform.getInstance().logout(UnityPlayer.currentActivity, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    logoutCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]logout", "catch crash err",e);
        }
    }

    /**
     * The data string is passed to the SDK unchanged, without being parsed here.
     */
    public void updateUserInfo(final String data) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doUpdateUserInfo(data);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateUserInfo(data);
                }
            });
        }
    }
    private void doUpdateUserInfo(String data){
        try {
            // The result is only written to the debug log under TAG, so Unity receives no event
            // for updateUserInfo. Exceptions are swallowed without any log.
            DalrerioPlatform.getInstance().updateUserInfo(UnityPlayer.currentActivity, data, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    LogUtil.d(TAG + "updateUserInfo" + " data:" + object);
                }
            });
        }catch (Throwable e){
        }
    }


    /**
     * Same dispatch as login, going to the SDK's customLoginToken flow.
     */
    public void customLoginToken() {
        if(Looper.myLooper() == Looper.getMainLooper()){
            doCustomLoginToken();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doCustomLoginToken();
                }
            });
        }
    }
    private void doCustomLoginToken(){
        try {
            showLog("customLoginToken start");
            // Installs the same charge/login listener pair as doLogin, so results arrive as event
            // 6 or event 1.
            DalrerioPlatform.getInstance().customLoginToken(UnityPlayer.currentActivity, new DalrerioDefLoginCallback() {
                @Override
                public void onChargeFinished(int state, JSONObject object) {
                    chargeCallback(object);
                }

                @Override
                public void onLoginFinished(int state, JSONObject object) {
                    loginCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]customLoginToken", "catch crash err",e);
        }
    }

    /**
     * type is captured as final for the posted Runnable and forwarded as is.
     */
    public void customLogin(final String type) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            doCustomLogin(type);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doCustomLogin(type);
                }
            });
        }
    }
    private void doCustomLogin(String type){
        try {
            showLog("customLogin start type:"+type);
            // The listener pair matches doLogin: charge results become event 6 and login results
            // become event 1.
            DalrerioPlatform.getInstance().customLogin(UnityPlayer.currentActivity, type, new DalrerioDefLoginCallback() {
                @Override
                public void onChargeFinished(int state, JSONObject object) {
                    chargeCallback(object);
                }

                @Override
                public void onLoginFinished(int state, JSONObject object) {
                    loginCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]customLogin", "catch crash err",e);
        }
    }


    /**
     * Posts to the main thread when needed; the result later arrives as event 18.
     */
    public void getTime() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doGetTime();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doGetTime();
                }
            });
        }
    }
    private void doGetTime(){
        try {
            // Unlike most SDK calls here, this one takes no Activity.
            DalrerioPlatform.getInstance().getTime(new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    getTimeCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]getTime", "catch crash err",e);
        }
    }
    //获取登录后返回的用户信息
    public String getUserInfo() {
        // Runs synchronously on the caller's thread with no main-thread hop. If the SDK throws, it
        // returns "", so Unity cannot tell a failure apart from an SDK result that is itself
        // empty.
        try {
            return DalrerioPlatform.getInstance().getUserInfo();
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]getUserInfo", "catch crash err",e);
        }
        return "";
    }

    /**
     * Runs on the caller's thread without dispatch, and any exception is swallowed without a log.
     */
    public void leaderboardScore(int score) {
        try {
            DalrerioPlatform.getInstance().leaderboardScore(score);
        }catch (Throwable e){
        }
    }

    /**
     * Both arguments are captured for the Runnable; the result reaches Unity as event 17.
     */
    public void leaderboardQuery(final String game, final boolean hasRank) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doLeaderboardQuery(game,hasRank);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLeaderboardQuery(game,hasRank);
                }
            });
        }
    }
    private void doLeaderboardQuery(String game,boolean hasRank){
        try {
            // game and hasRank are forwarded unchanged.
            DalrerioPlatform.getInstance().leaderboardQuery(game, hasRank, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    leaderboardQueryCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]leaderboardQuery", "catch crash err",e);
        }
    }

    /**
     * Fire-and-forget: no listener is installed, so Unity gets no reply for the preload.
     */
    public void fullVideoAdPreload(final String unionId) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doFullVideoAdPreload(unionId);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doFullVideoAdPreload(unionId);
                }
            });
        }
    }
    private void doFullVideoAdPreload(String unionId){
        try {
            showLog("fullVideoAdPreload start:"+unionId);
            // Failures inside the SDK call are only logged.
            DalrerioPlatform.getInstance().fullVideoAdPreload(UnityPlayer.currentActivity, unionId);
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]fullVideoAdPreload", "catch crash err",e);
        }
    }

    /**
     * Unity passes unionId first, but the SDK call below takes pname first; keep that swap in mind
     * when adding parameters.
     */
    public void fullVideoAdShow(final String unionId, final String pname, final String options) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doFullVideoAdShow(unionId,pname,options);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doFullVideoAdShow(unionId,pname,options);
                }
            });
        }
    }
    private void doFullVideoAdShow(String unionId, String pname, String options){
        try {
            showLog("fullVideoAdShow start");
            // Every JSON value is stored as its string form. For example,
            // {"level":3,"extra":{"a":1}} becomes level→"3" and extra→"{\"a\":1}". Empty or null
            // options leave the map empty but still non-null.
            HashMap<String,Object> mapObj = new HashMap<>();
            if(!TextUtils.isEmpty(options)){
                JSONObject jsonObject = new JSONObject(options);
                // keys() yields an untyped Iterator here, so each key is turned into a String with
                // toString.
                Iterator it = jsonObject.keys();
                while (it.hasNext()){
                    String key = it.next().toString();
                    Object value = jsonObject.opt(key);
                    // A JSON null comes back from opt as JSONObject.NULL, which is non-null, so it
                    // is stored as the string "null".
                    if(value != null){
                        mapObj.put(key,value.toString());
                    }
                }
            }
            // The SDK receives pname before unionId, the reverse of this method's parameter order,
            // and its reply becomes event 3.
            DalrerioPlatform.getInstance().fullVideoAdShow(UnityPlayer.currentActivity, pname, unionId,mapObj,new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    fullVideoAdShowCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]fullVideoAdShow", "catch crash err",e);
        }
    }

    /**
     * Dispatches to the main thread; the reply arrives as event 12.
     */
    public void requestReview() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doRequestReview();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRequestReview();
                }
            });
        }
    }
    private void doRequestReview(){
        try {
            showLog("requestReview start");
            // The Activity is passed so the SDK can show its review flow on the current screen.
            DalrerioPlatform.getInstance().requestReview(UnityPlayer.currentActivity, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    requestReviewCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]requestReview", "catch crash err",e);
        }
    }

    /**
     * Captures roleId for the Runnable; the reply arrives as event 11.
     */
    public void remoteDataRead(final String roleId) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doRemoteDataRead(roleId);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRemoteDataRead(roleId);
                }
            });
        }
    }
    private void doRemoteDataRead(String roleId){
        try {
            showLog("remoteDataRead start roleId:"+roleId);
            // This SDK call takes only the role id and a listener, with no Activity.
            DalrerioPlatform.getInstance().remoteDataRead(roleId, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    remoteDataReadCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]remoteDataRead", "catch crash err",e);
        }
    }

    /**
     * Both strings are captured for the Runnable; the reply arrives as event 10.
     */
    public void remoteDataSave(final String roleId, final String data) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doRemoteDataSave(roleId,data);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRemoteDataSave(roleId,data);
                }
            });
        }
    }
    private void doRemoteDataSave(String roleId,String data){
        try {
            // The whole data payload is written to the debug log before the save.
            showLog("remoteDataSave start roleId:"+roleId +",data:"+data);
            DalrerioPlatform.getInstance().remoteDataSave(roleId, data, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    remoteDataSaveCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]remoteDataSave", "catch crash err",e);
        }
    }

    /**
     * Fire-and-forget: no listener is installed, so Unity gets no reply for pushed events.
     */
    public void pushEvent(final String eventName, final String eventMap, final boolean isAllDay) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doPushEvent(eventName,eventMap,isAllDay);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doPushEvent(eventName,eventMap,isAllDay);
                }
            });
        }
    }
    private void doPushEvent(String eventName, String eventMap, boolean isAllDay){
        try {
            // isAllDay appears in the log under the label "media".
            showLog("pushEvent start event:"+eventName +",data:"+eventMap +",media:"+isAllDay);
            // Same string flattening as doFullVideoAdShow: {"lv":5} becomes lv→"5". An empty
            // eventMap sends an empty map.
            HashMap<String,Object> map = new HashMap<>();
            if(!TextUtils.isEmpty(eventMap)){
                JSONObject jsonObject = new JSONObject(eventMap);
                Iterator it = jsonObject.keys();
                while (it.hasNext()){
                    String key = it.next().toString();
                    // opt never returns null for a key that keys() produced; a JSON null is
                    // JSONObject.NULL, so toString yields "null".
                    map.put(key,jsonObject.opt(key).toString());
                }
            }
            // The flag is passed to the SDK before the map.
            DalrerioPlatform.getInstance().pushEvent(UnityPlayer.currentActivity, eventName, isAllDay,map);
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]pushEvent", "catch crash err",e);
        }
    }

    /**
     * Dispatches to the main thread; the reply arrives as event 13.
     */
    public void abtestConfig() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doAbtestConfig();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doAbtestConfig();
                }
            });
        }
    }
    private void doAbtestConfig(){
        try {
            showLog("abtestConfig start");
            // The A/B config JSON from the SDK is forwarded to Unity as is.
            DalrerioPlatform.getInstance().abtestConfig(UnityPlayer.currentActivity, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    abtestConfigCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]abtestConfig", "catch crash err",e);
        }
    }

    /**
     * Size and position are passed through as raw ints; this class does no unit or screen
     * conversion.
     */
    public void nativeAdShow(final String unionId, final String pname, final int width, final int height, final int x, final int y) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doNativeAdShow(unionId,pname,width,height,x,y);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doNativeAdShow(unionId,pname,width,height,x,y);
                }
            });
        }
    }
    private void doNativeAdShow(String unionId, String pname, int width, int height, int x, int y){
        try {
            showLog("nativeAdShow start unionId:"+unionId+",pname:"+pname+",width:"+width+",height:"+height+",x:"+x+",y:"+y);
            // pname goes before unionId here as well. The reply is only written to the debug log,
            // so Unity receives no event for native ad display.
            DalrerioPlatform.getInstance().nativeAdShow(UnityPlayer.currentActivity, pname, unionId, width, height, x, y, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    showLog("nativeAdShow callback:"+object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]nativeAdShow", "catch crash err",e);
        }
    }

    /**
     * Fire-and-forget preload sized by width and height; no reply reaches Unity.
     */
    public void nativeAdPreload(final String unionId, final int width, final int height) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doNativeAdPreload(unionId,width,height);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doNativeAdPreload(unionId,width,height);
                }
            });
        }
    }
    private void doNativeAdPreload(String unionId, int width, int height){
        try {
            showLog("nativeAdPreload start unionId:"+unionId+",width:"+width+",height:"+height);
            // Arguments keep the order unionId, width, height.
            DalrerioPlatform.getInstance().nativeAdPreload(UnityPlayer.currentActivity, unionId, width, height);
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]nativeAdPreload", "catch crash err",e);
        }
    }

    /**
     * Closes the native ad identified by the same pair used in nativeAdShow; no reply reaches
     * Unity.
     */
    public void nativeAdClose(final String unionId, final String pname) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doNativeAdClose(unionId,pname);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doNativeAdClose(unionId,pname);
                }
            });
        }
    }
    private void doNativeAdClose(String unionId, String pname){
        try {
            showLog("nativeAdClose start unionId:"+unionId+",pname:"+pname);
            // Argument order is swapped to pname before unionId, matching nativeAdShow.
            DalrerioPlatform.getInstance().nativeAdClose(UnityPlayer.currentActivity, pname, unionId);
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]nativeAdClose", "catch crash err",e);
        }
    }

    /**
     * Dispatches to the main thread; the reply arrives as event 21, separate from the show reply,
     * event 2.
     */
    public void rewardAdPreload(final String unionId) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            doRewardAdPreload(unionId);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRewardAdPreload(unionId);
                }
            });
        }
    }
    private void doRewardAdPreload(String unionId){
        try {
            showLog("rewardAdPreload start");
            // The preload result is forwarded through rewardAdPreloadCallback.
            DalrerioPlatform.getInstance().rewardAdPreload(UnityPlayer.currentActivity, unionId, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    rewardAdPreloadCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]rewardAdPreload", "catch crash err",e);
        }
    }

    /**
     * Parameters follow the fullVideoAdShow shape; the reply arrives as event 2.
     */
    public void rewardAdShow(final String unionId, final String pname, final String options) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doRewardAdShow(unionId,pname,options);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRewardAdShow(unionId,pname,options);
                }
            });
        }
    }
    private void doRewardAdShow(String unionId, String pname, String options){
        try {
            showLog("rewardAdShow start");
            // Same flattening as the other option parsers: {"reward":10} becomes reward→"10".
            // Malformed options throw and are logged, and then the ad is not shown.
            HashMap<String,Object> mapObj = new HashMap<>();
            if (!TextUtils.isEmpty(options)){
                JSONObject jsonObject = new JSONObject(options);
                Iterator it = jsonObject.keys();
                while (it.hasNext()){
                    String key = it.next().toString();
                    mapObj.put(key,jsonObject.opt(key).toString());
                }
            }
            // pname goes before unionId, as in doFullVideoAdShow.
            DalrerioPlatform.getInstance().rewardAdShow(UnityPlayer.currentActivity, pname, unionId, mapObj,new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    rewardAdShowCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]rewardAdShow", "catch crash err",e);
        }
    }

    /**
     * No listener is installed here. The purchase result comes back through a login listener's
     * onChargeFinished as event 6, so login, customLogin or customLoginToken must have run first
     * for Unity to hear about it.
     */
    public void charge(final String data) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doCharge(data);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doCharge(data);
                }
            });
        }
    }
    private void doCharge(String data){
        try {
            showLog("charge start "+" data:"+data);
            // Order fields are flattened to strings; for example, {"price":99} becomes price→"99".
            // An empty data string sends an empty map.
            HashMap<String,Object> map = new HashMap<>();
            if (!TextUtils.isEmpty(data)){
                JSONObject jsonObject = new JSONObject(data);
                Iterator it = jsonObject.keys();
                while (it.hasNext()){
                    String key = it.next().toString();
                    map.put(key,jsonObject.opt(key).toString());
                }
            }
            DalrerioPlatform.getInstance().charge(UnityPlayer.currentActivity,map);
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]charge", "catch crash err",e);
        }
    }

    /**
     * Forwards the order identifier so the SDK can finish that purchase; no reply reaches Unity.
     */
    public void chargeFinish(final String orderSn) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doChargeFinish(orderSn);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doChargeFinish(orderSn);
                }
            });
        }
    }
    private void doChargeFinish(String orderSn){
        try {
            showLog("chargeFinish start "+" orderSn:"+orderSn);
            // orderSn is passed unchanged, and an empty or null value is not checked here.
            DalrerioPlatform.getInstance().chargeFinish(orderSn);
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]chargeFinish", "catch crash err",e);
        }
    }

    /**
     * The Unity-facing name chargeCurrency maps to the SDK's chargeCode call; the reply arrives as
     * event 4.
     */
    public void chargeCurrency() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doChargeCurrency();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doChargeCurrency();
                }
            });
        }
    }
    private void doChargeCurrency(){
        try {
            showLog("chargeCurrency start ");
            // The SDK call takes only the listener.
            DalrerioPlatform.getInstance().chargeCode(new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    chargeCurrencyCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]chargeCurrency" + " err", e);
        }
    }

    /**
     * The Unity-facing name chargeRecovery maps to the SDK's shopRecovery. No listener is passed,
     * so any recovered purchase can only surface through another path such as the login listener's
     * event 6.
     */
    public void chargeRecovery() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doChargeRecovery();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doChargeRecovery();
                }
            });
        }
    }
    private void doChargeRecovery(){
        try {
            showLog("chargeRecovery start ");
            DalrerioPlatform.getInstance().shopRecovery();
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]chargeRecovery", "catch crash err",e);
        }
    }

    /**
     * All three identifiers are forwarded unchanged; the reply arrives as event 14.
     */
    public void socialInvite(final String openId, final String roleId, final String roleName) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doSocialInvite(openId,roleId,roleName);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doSocialInvite(openId,roleId,roleName);
                }
            });
        }
    }
    private void doSocialInvite(String openId,String roleId,String roleName){
        try {
            // The reply goes through socialInviteCallback, which sends on whatever thread the SDK
            // uses for its callback.
            DalrerioPlatform.getInstance().socialInvite(UnityPlayer.currentActivity, openId, roleId, roleName, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    socialInviteCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]socialInvite", "catch crash err",e);
        }
    }

    /**
     * Dispatches to the main thread; the reply arrives as event 15.
     */
    public void socialInviteCount(final String roleId) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doSocialInviteCount(roleId);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doSocialInviteCount(roleId);
                }
            });
        }
    }
    private void doSocialInviteCount(String roleId){
        try {
            DalrerioPlatform.getInstance().socialInviteCount(roleId, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    socialInviteCountCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]socialInviteCount", "catch crash err",e);
        }
    }

    /**
     * Dispatches to the main thread; the reply arrives as event 16.
     */
    public void socialInviteReward() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doSocialInviteReward();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doSocialInviteReward();
                }
            });
        }
    }
    private void doSocialInviteReward(){
        try {
            DalrerioPlatform.getInstance().socialInviteReward(new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    socialInviteRewardCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]socialInviteReward" + " err", e);
        }
    }

    /**
     * This method has no try/catch and no thread hop, so an exception from the SDK propagates
     * straight back to the caller.
     */
    public int socialFromType() {
        return DalrerioPlatform.getInstance().socialFromType();
    }


    /**
     * Both arguments are captured for the Runnable; the reply arrives as event 8.
     */
    public void link(final String type, final boolean isShowToast) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doLink(type,isShowToast);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLink(type,isShowToast);
                }
            });
        }
    }
    private void doLink(String type,boolean isShowToast){
        try {
            // isShowToast appears in the log under the label "sw".
            showLog("link start type:"+type + ",sw:"+isShowToast);
            DalrerioPlatform.getInstance().link(UnityPlayer.currentActivity, type, isShowToast, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    linkCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]link" + " err", e);
        }
    }

    /**
     * Runs synchronously on the caller's thread. It returns "" when the SDK throws, so that value
     * also stands for failure.
     */
    public String getLinkedList() {
        String linkedList = "";
        try {
            linkedList = DalrerioPlatform.getInstance().getLinkedList();
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]getLinkedList" + " err", e);
        }
        return linkedList;
    }

    /**
     * Fire-and-forget UI call with no reply to Unity.
     */
    public void showPrivate() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doShowPrivate();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShowPrivate();
                }
            });
        }
    }
    private void doShowPrivate(){
        try {
            showLog("showPrivate start");
            DalrerioPlatform.getInstance().showPrivate();
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]showPrivate", "catch crash err",e);
        }
    }

    /**
     * Fire-and-forget UI call with no reply to Unity.
     */
    public void showUser() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doShowUser();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShowUser();
                }
            });
        }
    }
    private void doShowUser(){
        try {
            showLog("showUser start");
            DalrerioPlatform.getInstance().showUser();
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]showUser", "catch crash err",e);
        }
    }

    /**
     * arrNames is forwarded as an unparsed string, and no reply reaches Unity.
     */
    public void leaderboardQueryInit(final String game, final int limit, final String arrNames) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doLeaderboardQueryInit(game,limit,arrNames);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLeaderboardQueryInit(game,limit,arrNames);
                }
            });
        }
    }
    private void doLeaderboardQueryInit(String game,int limit,String arrNames){
        try {
            // Exceptions are swallowed here without any log.
            DalrerioPlatform.getInstance().leaderboardQueryInit(game, limit, arrNames);
        }catch (Throwable e){
        }
    }

    /**
     * data is expected to be a JSON array of banner descriptors.
     */
    public void pageBannerAdShow(final String data) {
        if(Looper.getMainLooper() == Looper.myLooper()){
            doPageBannerAdShow(data);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doPageBannerAdShow(data);
                }
            });
        }
    }
    private void doPageBannerAdShow(String data){
        try {
            showLog("pageBannerAdShow start data:"+data);
            // Text that is not a JSON array throws, which is logged together with the raw data,
            // and pageBannerShow is not called. "[]" calls pageBannerShow with an empty list.
            JSONArray jsonArray = new JSONArray(data);
            List<HashMap<String, Object>> exList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws on any element that is not an object, so a single bad
                // element aborts the whole batch instead of being skipped.
                JSONObject o = jsonArray.getJSONObject(i);
                if(o != null){
                    // Missing strings become "" and missing ints become 0. For example,
                    // {"pname":"p","index":1} yields uniondId "", width 0, height 0, x 0 and y 0.
                    String pname = o.optString("pname");
                    // The key is spelled "uniondId" both when read and when written, so Unity must
                    // send that exact spelling and the SDK receives the same key.
                    String unionId= o.optString("uniondId");
                    int index = o.optInt("index");
                    int width =  o.optInt("width");
                    int height =  o.optInt("height");
                    int x =  o.optInt("x");
                    int y =  o.optInt("y");

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("pname",pname);
                    map.put("uniondId",unionId);
                    map.put("index",index);
                    map.put("width",width);
                    map.put("height",height);
                    map.put("x",x);
                    map.put("y",y);
                    exList.add(map);
                }
            }
            // Descriptors keep the order they had in the input array.
            DalrerioPlatform.getInstance().pageBannerShow(UnityPlayer.currentActivity, exList);
        }catch (Throwable e){
            // The logged Throwable is freshly built from the message and the input data, so the
            // original stack trace does not appear in the log.
            LogUtil.e("[FlowU3dBridge]pageBannerAdShow", "catch crash err", new Throwable("pageBannerAdShow err:"+e.getMessage()+",data:"+data));
        }
    }

    /**
     * Returns "" before init has run.
     */
    public String getCallback() {
        return callback;
    }

    /**
     * Runs synchronously on the caller's thread. cameraCutout is passed through, and 0 is returned
     * when the SDK throws.
     */
    public int getCutoutHeight(int cameraCutout) {
        int height = 0;
        try {
            height = DalrerioPlatform.getInstance().getCutoutHeight(UnityPlayer.currentActivity, cameraCutout);
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]getCutoutHeight", "catch crash err",e);
        }
        return height;
    }

    /**
     * When no callback name is stored, the reply is dropped with only a log line. The init, login,
     * link and logout replies check this; the other reply methods call UnitySendMessage with
     * whatever callback holds.
     */
    private void initCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("init callBack is null");
            return;
        }

        try {
            // runOnUiThread runs the task at once on the UI thread and queues it from any other
            // thread, so SDK replies that arrive on background threads still reach Unity from the
            // main thread.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example, event 0 with data {"code":1} sends the string
                    // {"event":0,"data":{"code":1}} to flowHwSDKCallback.
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(0,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]initCallback", "catch crash err",e);
        }
    }
    /**
     * This handles login results from login, customLogin and customLoginToken alike, all as event
     * 1.
     */
    private void loginCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("loginCallback callBack is null");
            return;
        }
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(1,data).toString());
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]loginCallback" + " err", e);
        }
    }
    /**
     * There is no empty-name check here, unlike initCallback.
     */
    private void rewardAdShowCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(2,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]rewardAdShowCallback", "catch crash err",e);
        }
    }
    private void rewardAdPreloadCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Event 21 keeps the preload reply apart from the show reply, event 2.
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(21,data).toString());
                }
            });
        } catch (Throwable e){
            // The log label reads rewardAdShowCallback, so preload dispatch errors show up under
            // the show label.
            LogUtil.e("[FlowU3dBridge]rewardAdShowCallback", "catch crash err",e);
        }
    }
    private void fullVideoAdShowCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(3,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]fullVideoAdShowCallback", "catch crash err",e);
        }
    }
    /**
     * Handles the chargeCode reply as event 4.
     */
    private void chargeCurrencyCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(4,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]chargeCurrencyCallback", "catch crash err",e);
        }
    }
    /**
     * Reached only from the login listeners' onChargeFinished; it emits event 6.
     */
    private void chargeCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(6,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]chargeCallback", "catch crash err",e);
        }
    }
    /**
     * Like initCallback, this drops the reply when no callback name is stored.
     */
    private void linkCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("linkCallback callBack is null");
            return;
        }
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(8,data).toString());
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]linkCallback" + " err", e);
        }
    }
    /**
     * Also guarded by the empty-name check; the reply is event 9.
     */
    private void logoutCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("logoutCallback callBack is null");
            return;
        }
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(9,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]logoutCallback", "catch crash err",e);
        }
    }
    /**
     * Remote save results are event 10 and remote read results are event 11.
     */
    private void remoteDataSaveCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(10,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]remoteDataSaveCallback", "catch crash err",e);
        }
    }
    private void remoteDataReadCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(11,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]remoteDataReadCallback", "catch crash err",e);
        }
    }
    private void requestReviewCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(12,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]requestReviewCallback", "catch crash err",e);
        }
    }
    /**
     * Forwards the A/B config reply as event 13.
     */
    private void abtestConfigCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(13,data).toString());
                }
            });
        } catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]abtestConfigCallback", "catch crash err",e);
        }
    }
    private void socialInviteCallback(JSONObject data){
        try {
            // Unlike the other reply methods, this sends on the SDK's callback thread without
            // runOnUiThread, and exceptions are swallowed without a log.
            UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(14,data).toString());
        }catch (Throwable e){
        }
    }
    /**
     * Invite reward replies are event 16 and count replies are event 15, although the methods
     * appear in the reverse order in this file.
     */
    private void socialInviteRewardCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(16,data).toString());
                }
            });
        }catch (Throwable e){
        }
    }
    private void socialInviteCountCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(15,data).toString());
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]socialInviteCountCallback"+" err", e);
        }
    }
    /**
     * Leaderboard query replies are event 17, and any exception while posting is not logged.
     */
    private void leaderboardQueryCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(17,data).toString());
                }
            });
        }catch (Throwable e){
        }
    }
    /**
     * Server time replies are event 18.
     */
    private void getTimeCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(18,data).toString());
                }
            });
        }catch (Throwable e){
        }
    }

    /**
     * The raw input is logged before the thread hop. arrSpus is not declared final but is captured
     * because it is effectively final.
     */
    public void chargeProducts(String arrSpus) {
        LogUtil.d("[FlowU3dBridge]chargeProducts:"+arrSpus);
        if(Looper.getMainLooper() == Looper.myLooper()){
            doChargeProducts(arrSpus);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doChargeProducts(arrSpus);
                }
            });
        }
    }
    private void doChargeProducts(String arrSpus){
        try {
            // Malformed input throws and is only logged, so the SDK is not called and no code 19
            // reply arrives.
            JSONArray jsonArray = new JSONArray(arrSpus);
            // Each array element becomes its string form, so ["sku1",101] gives ["sku1","101"]. A
            // JSON null element is JSONObject.NULL, which passes the null check and is stored as
            // "null".
            List<String> products = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object spu = jsonArray.get(i);
                if(spu != null){
                    products.add(spu.toString());
                }
            }
            DalrerioPlatform.getInstance().chargeProducts(products, new DalrerioDefCallback() {
                @Override
                public void onFinished(int state, JSONObject object) {
                    chargeProductsCallback(object);
                }
            });
        }catch (Throwable e){
            LogUtil.e("[FlowU3dBridge]chargeProducts", "catch crash err",e);
        }
    }
    /**
     * Product lookup replies are event 19, and posting errors are swallowed.
     */
    private void chargeProductsCallback(JSONObject data){
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(callback,FUN_NAME, getDataJson(19,data).toString());
                }
            });
        }catch (Throwable e){
        }
    }


    /**
     * Builds the envelope that every Unity reply uses. If data is null, Android's JSONObject.put
     * removes the key, so Unity receives just {"event":9}, with no data field. Every envelope is
     * also written to the debug log.
     */
    private JSONObject getDataJson(int event, JSONObject data){
        showLog("getDataJson event:"+event + ",data:"+data);
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject();
            dataJson.put("event",event);
            dataJson.put("data",data);
        }catch (Throwable e){

        }
        return dataJson;
    }

    /**
     * All bridge diagnostics go to the debug log under one fixed tag, with a "msg:" prefix.
     */
    private void showLog(String msg){
        LogUtil.d("[FlowU3dBridge]showLog","msg:"+msg);
    }
}
