/*
 * Wraps Firebase Analytics behind one shared instance. init must succeed first, because it stores
 * the FirebaseAnalytics object and sets the isInit flag. The event, user-id, project-id and
 * app-instance-id methods check that flag before doing anything. Event methods pack their
 * arguments into a Bundle and pass it to logEvent, catching any failure. Installation and app
 * instance IDs are fetched asynchronously and kept in public static strings, which stay empty
 * until a fetch completes.
 */
package com.DalreRio.sdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.entity.FLowAdAnalyticsEntity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;

import java.util.Iterator;

import org.json.JSONObject;

public class FlowFirebaseAnalytics {
  private static final String TAG = "[FlowFirebaseAnalytics]";
  /**
   * Created eagerly when the class loads, and getInstance returns this same object; the Firebase
   * handle and init flag below are static, so they are shared by every instance.
   */
  private static FlowFirebaseAnalytics instance = new FlowFirebaseAnalytics();
   private static FirebaseAnalytics mFirebaseAnalytics ;
   /**
    * Set only after FirebaseAnalytics.getInstance returns without throwing. It stays false if init
    * gets a null context or fails, which turns the guarded methods into logged no-ops.
    */
   private static boolean isInit = false ;
  /**
   * Firebase Analytics app instance ID, filled by the delayed check in
   * asynGetFirebaseAppInstanceId; an empty string means it has not been fetched yet.
   */
  public  static  String instanceIdStr = "";
  /**
   * Firebase Installations ID, written by getInstanceId's callback; it is kept separate from
   * instanceIdStr.
   */
  public  static String instanceId  = "";
  public static FlowFirebaseAnalytics getInstance() {
    return instance;
  }
   /**
    * Must run before the other methods. A failure is logged and leaves isInit false rather than
    * propagating to the caller.
    */
   public void  init(Context context){
        if(context == null){
          LogUtil.d(TAG + " Init Fail , context is Empty");
          return;
        }
        try {
          LogUtil.d(TAG + " Init Start");
          mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
          LogUtil.d(TAG+" Init Success");
          isInit = true;
        }catch (Throwable e){
          LogUtil.e(TAG +"init err",e);
        }
  }
  public static  void getFirebaseToken(){
    LogUtil.d(TAG + "getFirebaseToken start");
    // Requests the installation auth token without forcing a refresh; the token is only checked
    // for success and logged, never stored.
    FirebaseInstallations.getInstance().getToken(false)
      .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
        @Override
        public void onComplete(Task<InstallationTokenResult> task) {
          if (task.isSuccessful() && task.getResult() != null) {
            LogUtil.d(TAG + "Installation auth token received");
            return;
          }
          LogUtil.e(TAG + "getFirebaseToken","返回失败",new Throwable("Unable to get Installation auth token"));
        }
      });
  }
  public static  void getInstanceId(){
    // Does not check isInit, since it goes through FirebaseInstallations directly. The result
    // arrives later in the listener, so instanceId is still empty right after this returns.
    FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
      @Override
      public void onComplete(Task<String> task) {
        if(task.isSuccessful()){
          instanceId = task.getResult();
          LogUtil.d(TAG+"getInstanceId:"+instanceId);
        }else{
          LogUtil.e( TAG+"getFirebaseInstallationsId err" ,new Throwable("Unable to get Installation ID"));
        }
      }
    });
  }

  public void signUpEvent(String method ,String uid ,String regTime) {
    if(!isInit){
      LogUtil.d("[FlowFirebaseAnalytics]is not init");
      return;
    }
    try {
      // Exceptions from building or logging the event are swallowed without a log, so a failed
      // sign_up leaves no trace.
      Bundle bundle = new Bundle();
      bundle.putString("method",method);
      bundle.putString("uid",uid);
      bundle.putString("regtime",regTime);
      // sign_up matches the Firebase standard sign-up event name, with uid and regtime attached as
      // extra string parameters.
      mFirebaseAnalytics.logEvent("sign_up", bundle);
      LogUtil.d("[FlowFirebaseAnalytics]signUpEvent Success "+" method:"+method+",uid:"+uid);
    }catch (Throwable t){
    }
  }
  public void  loginEvent(String method,String uid){
    if(!isInit){
      LogUtil.d("[FlowFirebaseAnalytics]is not init");
      return;
    }
    try{
      Bundle bundle = new Bundle();
      bundle.putString("method",method);
      bundle.putString("uid",uid);
      // Logged under the standard login event name; as in signUpEvent, failures are swallowed
      // silently.
      mFirebaseAnalytics.logEvent("login", bundle);
      LogUtil.d("[FlowFirebaseAnalytics]loginEvent Success "+" method:"+method+",uid:"+uid);
    }catch (Throwable t){
    }
  }
  public  String  getProjectId(){
    if(!isInit){
      LogUtil.d("[FlowFirebaseAnalytics]_getProjectId not init");
      return "";
    }
    // Reads the project ID from the default FirebaseApp's options, not from mFirebaseAnalytics;
    // isInit only decides whether an empty string is returned instead.
    return FirebaseApp.getInstance().getOptions().getProjectId();
  }
  public void setUserId(String uid){
    if(!isInit){
      LogUtil.d("[FlowFirebaseAnalytics]setUserId is not init");
      return;
    }
    try{
      mFirebaseAnalytics.setUserId(uid);
      LogUtil.d("[FlowFirebaseAnalytics]FirebaseAnalytics set uid Success uid:"+uid);
    }catch (Throwable t){
      LogUtil.e("[FlowFirebaseAnalytics] setUid",t);
    }
  }
  public void uploadCustomEvent(String eventMsg, String eventValues) {
    // 自定义事件
    if(!isInit){
      LogUtil.d("[FlowFirebaseAnalytics]is not init");
      return;
    }
    try{
      Bundle bundle = new Bundle();
      // Null or empty eventValues sends the event with no parameters.
      if (!TextUtils.isEmpty(eventValues)) {
        // eventValues must be a JSON object string. Anything else throws here and the catch below
        // logs it, so the event is not sent.
        JSONObject json = new JSONObject(eventValues);
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
          String key = it.next();
          // Every value is stored as a string via toString, so {"level":3,"win":true} gives
          // level="3" and win="true"; nested objects become their JSON text.
          bundle.putString(key, json.opt(key).toString());
        }
      }
        mFirebaseAnalytics.logEvent(eventMsg, bundle);
        LogUtil.d(TAG+" uploadCustomEvent["+eventMsg+"] Success "+" eventValues:"+bundle.toString());
    }catch (Throwable t){
      LogUtil.e(TAG+" uploadCustomEven",t);
    }
  }
  public static  void  asynGetFirebaseAppInstanceId(){
      // Obtener el identificador de instancia de la app en Firebase Analytics
      try {
        LogUtil.d(TAG+" instanceIdStr asynGetFirebaseAppInstanceId start");
        // Returns silently before init, and also once instanceIdStr is cached, so Firebase is
        // asked again only until one fetch has succeeded.
        if(!isInit){
          return;
        }
        if(!instanceIdStr.isEmpty()){
          LogUtil.d(TAG+"instanceIdStr"+":"+instanceIdStr);
          return;
        }
        Task<String> instanceIdTask = mFirebaseAnalytics.getAppInstanceId();
        // The task is not awaited; its state is read once, one second later on the main thread. If
        // it has not finished by then, isSuccessful is false, the failure is logged and
        // instanceIdStr stays empty, so the next call starts a new fetch.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            if(instanceIdTask.isSuccessful()){
              instanceIdStr = instanceIdTask.getResult();
              LogUtil.d(TAG+"isSuccessful "+"FirebaseAppInstanceId"+":"+instanceIdStr);
            }else{
              LogUtil.d(TAG+" AppInstanceId isSuccessful isfalse");
            }
          }
        },1*1000);
      }catch (Throwable e){
      }
  }
  /**
   * Returns the cached value. It stays empty until asynGetFirebaseAppInstanceId has run after init
   * and its delayed check has seen a successful task.
   */
  public String getFirebaseAppInstanceId(){
     return instanceIdStr;
  }
  /**
   * The precision argument goes into "precision", while VALUE is derived from the entity's "recpm".
   * For example, recpm "2.5" gives 2.5 / 1000 = 0.0025 USD for one impression.
   */
  public void adView(FLowAdAnalyticsEntity entity,String adUnitFormat, String adUnitId, String precision ){
    if(!isInit) {
      LogUtil.d(TAG+"is not init");
      return;
    }
      try {
        Bundle paramsBundle = new Bundle();
        // The platform is fixed to "max", and the ad source comes from the entity's "runion"
        // entry.
        paramsBundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "max");
        paramsBundle.putString(FirebaseAnalytics.Param.AD_SOURCE, entity.getMap().get("runion"));
        paramsBundle.putString(FirebaseAnalytics.Param.AD_FORMAT, adUnitFormat);
        paramsBundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME,adUnitId);
        paramsBundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        paramsBundle.putString("precision", precision);
        // VALUE is optional: a missing or non-numeric recpm makes parseDouble throw. This inner
        // catch then drops the parameter, and ad_impression is still logged without revenue.
        try {
          Double dvalue = Double.parseDouble(entity.getMap().get("recpm"));
          Double value = dvalue / 1000;
          paramsBundle.putDouble(FirebaseAnalytics.Param.VALUE,value );
        }catch (Throwable t){}

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, paramsBundle);
        LogUtil.d(TAG+"adView Success");
      }
      catch (Throwable e)
      {
         LogUtil.e( TAG+"-adView",e);
      }
  }
  /**
   * Unlike the other methods, this has no isInit check. Before init mFirebaseAnalytics is null, so
   * the call throws and the catch below logs it.
   */
  public void setFirebaseUserProperty(String key,String value){
       // 调用数据上报的接口，上报用户属性
    LogUtil.d(TAG+"setFirebaseUserProperty"+" key:"+key+",value:"+value);
      try {
          mFirebaseAnalytics.setUserProperty(key, value);
      }catch (Throwable e){
        LogUtil.e(TAG +" setFirebaseUserProperty err",e);
      }

  }
}
