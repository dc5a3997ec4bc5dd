/*
 * Keeps the app's Firebase Cloud Messaging token in one eagerly created instance and turns pushed
 * content into local notifications. initSdk asks Firebase for the current token; on success it
 * stores the token and sets isInit. setToken, called from the messaging service when the token is
 * refreshed, replaces the token and starts an upload only once isInit is set and the SDK manager
 * reports a successful login. uploadMessageToken waits, retrying every 3 seconds, until an API
 * region is known and then calls bindUser. sendNotification points a launch intent at the app's
 * launcher activity and hands it to a lazily created NotificationUtils.
 */
package com.DalreRio.sdk.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalreRio.sdk.commom.ApkInfo;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.IntenetUtil;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowFirebaseMessageUtil {
    private static final String TAG = "[FlowFirebaseMessageUtil]";
    /**
     * Starts empty and is overwritten by a successful initSdk result and by every setToken call,
     * whichever comes last.
     */
    private String token = "";
    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * token and flags below.
     */
    private static FlowFirebaseMessageUtil instance = new FlowFirebaseMessageUtil();

    public static FlowFirebaseMessageUtil getInstance() {
        return instance;
    }

    /**
     * Set only by a successful token task and never reset; setToken checks it before uploading.
     */
    private boolean isInit = false;

    public void initSdk(Activity activity) {
        try {
            LogUtil.d(TAG + " init start");
            // The listener is tied to the activity, so the Tasks API drops it if the activity
            // stops before the token arrives; initSdk itself never uploads.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(activity, new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the token and isInit are left as they were, so a later
                            // setToken will not upload until some init succeeds.
                            if (!task.isSuccessful()) {
                                LogUtil.e(TAG + "get Firebase fcmToken", task.getException());
                                return;
                            }

                            isInit = true;
                            token = task.getResult();
                            LogUtil.d(TAG + " Token : " + token);
                        }
                    });
        } catch (Throwable e) {
            LogUtil.e(TAG + "initSdk", e);
        }
    }

    /***
     * FCM 上传token接口
     */
    public void uploadMessageToken() {
        LogUtil.d(TAG + "uploadMessageToken start");
        // There is no retry limit: while the region is empty the method reposts itself every 3000
        // ms on the main looper, so retries run on the main thread whatever thread made the first
        // call.
        if (TextUtils.isEmpty(IntenetUtil.getApiRegion())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadMessageToken();
                }
            }, 3000);
        } else {
            requestBindPush();
        }
    }

    private void requestBindPush() {
        try {
            // The outcome is only logged; nothing here retries a failed bind.
            SdkApi.getInstance().bindUser("1", new OkHttpInterface.CallBack() {
                @Override
                public void onFailure(int taskId, Call call, String errorMsg) {
                    LogUtil.e(TAG + "bindUserErr", new Throwable(errorMsg));
                }

                public void onSuccess(int taskId, Call call, Response response, Object o) {
                    try {
                        // A null body counts as an error even though the request reported success.
                        if (o == null) {
                            LogUtil.e(TAG + "bindPushTokenErr", new Throwable("data is null"));
                            return;
                        }
                        String result = String.valueOf(o);
                        // The body is turned into a string and parsed as JSON; optInt yields 0
                        // when "ret" is missing, so only an explicit ret of 1 counts as success,
                        // e.g. {"ret":0,"msg":"x"} logs x as an error.
                        JSONObject jsonResult = new JSONObject(result);
                        int ret = jsonResult.optInt("ret");
                        String msg = jsonResult.optString("msg");
                        if (ret != 1) {
                            LogUtil.e(TAG + "bindUser onSuccess Err", new Throwable(msg));
                            return;
                        }
                        LogUtil.d(TAG + "bindPush success");
                    } catch (Throwable e) {
                        // JSON parse errors on a non-JSON body end up here.
                        LogUtil.e("bindPushTokenErr", e);
                    }
                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * The new token is always stored; before init or login it is only kept here and no upload
     * starts.
     */
    public void setToken(String tokenStr) {
        this.token = tokenStr;
        if (isInit && FlowHwSdkManager.getInstance().isLoginSuccess()) {
            uploadMessageToken();
        }
    }

    public String getToken() {
        return token;
    }

    private NotificationUtils notificationUtils;
    public void sendNotification(Context context, String title, String content) {
        LogUtil.d(TAG + "start sendNotification");
        try {
            // Gives an id from 0 to 999 that is also the PendingIntent request code, e.g.
            // Math.random() 0.4567 gives 456; two messages that draw the same id replace each
            // other's notification.
            int notificationId = (int) (Math.random() * 1000);

            // Resolves the launcher activity of the app's own package so that tapping the
            // notification opens the app.
            String defaultClassName = ApkInfo.getLauncherActivityNameByPackageName(context, context.getApplicationContext().getPackageName());

            Intent intent = new Intent();
            intent.setClassName(context, defaultClassName);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
            // FLAG_UPDATE_CURRENT refreshes an existing intent that has the same request code.
            PendingIntent pendingActivityIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Built once with the first context passed and reused for all later calls.
            if (notificationUtils == null) {
                notificationUtils = new NotificationUtils(context);
            }
            notificationUtils.sendNotification(notificationId, title, content, pendingActivityIntent);
        } catch (Throwable e) {
            LogUtil.e(TAG + "sendNotification ", e);
        }
    }

}
