/*
 * Runs the SDK's invite features against the backend through SdkApi: fetching a verified invite
 * count, starting an invite share, and flagging a valid invited user. Every public method reports
 * its outcome through DalrerioSdkCallback.onFinished, with ret 1 for success and 0 for failure,
 * usually alongside a JSON holding ret and msg. Callers reach the methods through the eager
 * singleton, but the share callback and the invite text fields are static, so all callers share
 * them. A system share spans two calls: invite stores the callback and starts the share with a
 * fixed request code, then the host activity must pass its result to onActivityResult, which
 * completes that callback.
 */
package com.DalreRio.sdk.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.DalrerioPlatform;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAnalytics;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.login.model.FlowFacebookModel;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowInviteUtils {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final FlowInviteUtils instance = new FlowInviteUtils();

    public static FlowInviteUtils getInstance() {
        return instance;
    }
    /**
     * Static, so every caller reads and writes the same invite text through the accessors below.
     */
    private static String invite_url = "";
    private static String invite_desc = "";
    public static String getInvite_desc() {
        return invite_desc;
    }

    public static void setInvite_desc(String invite_desc) {
        FlowInviteUtils.invite_desc = invite_desc;
    }
    public static String getInvite_url() {
        return invite_url;
    }

    public static void setInvite_url(String invite_url) {
        FlowInviteUtils.invite_url = invite_url;
    }
    private static final String TAG = "[FlowInviteUtils]";
    private static final int SHARE_REQUEST_CODE = 12133121;
    /**
     * Holds the callback of the most recent system invite until onActivityResult fires; a later
     * system invite replaces it.
     */
    private static DalrerioSdkCallback callback = null;


    /**
     * 获取邀请人数
     */
    public void getInvites(String media_source , final DalrerioSdkCallback dalrerioSdkCallback) {
        // The request time is kept because the server must echo it back; the response check below
        // rejects any timestamp other than this one.
        long time = TimeUtil.unixTime();
        // A null or empty source falls back to "default" before the request is built.
        if(TextUtils.isEmpty(media_source)){
            media_source = "default";
        }
        SdkApi.getInstance().getInvites(media_source,time, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int code, Call call, String message) {
                LogUtil.e( "getInvites err", new Throwable(message));
                // The failure JSON is built by hand with ret 0 and the transport message.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 0);
                    jsonObject.put("msg", message);
                    dalrerioSdkCallback.onFinished(0, jsonObject);
                } catch (Throwable ex) {
                }
            }

            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                LogUtil.d(TAG + "getInvites success data:"+data);

                // A null body and an empty body each get their own failure message.
                if (data == null) {
                    dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("data is null"));
                    return;
                }
                String jsonstr = String.valueOf(data);
                if(TextUtils.isEmpty(jsonstr)){
                    dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("data is empty"));
                    return;
                }
                try {
                    JSONObject djson = new JSONObject(jsonstr);
                    JSONObject jsonObject = new JSONObject();
                    int ret = djson.optInt("ret");
                    String msg = djson.optString("msg");
                    // Only ret 1 leads to decoding; ret 0 passes the server msg back as a failure.
                    if (ret == 0) {
                        dalrerioSdkCallback.onFinished(ret, MyCommon.failCallback(msg));
                        return;
                    } else if(ret == 1) {
                        JSONObject returnJson = djson.optJSONObject("content");
                        if (returnJson == null) {
                            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                            return;
                        }
                        String returnData = returnJson.optString("data");
                        // The content's data field is decoded by FmdszUtils, and an empty result
                        // counts as a failure.
                        String deVal = FmdszUtils.getFmdszUtils().decode(returnData);

                        if (TextUtils.isEmpty(deVal)) {
                            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                            return;
                        }
                        // The pattern escapes ^ so it matches the literal two-character separator
                        // "_^"; the decoded text must split into exactly three parts, and only the
                        // middle one is used.
                        String[] spVal = deVal.split("_\\^");
                        if (spVal.length != 3) {
                            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                            return;
                        }
                        //数据 _^ 数据 _^ 数据
                        String serviceStr = spVal[1];
                        // The middle part holds uid, count and timestamp; the limit of 3 keeps any
                        // further commas inside the timestamp field. Example: with a request time
                        // of 1000, the middle part "u1,5,1000" for stored user u1 yields count 5
                        // and passes both checks below.
                        String[] split = serviceStr.split(",", 3);
                        String service_uid = split[0];
                        String service_count = split[1];
                        String service_timestamp = split[2];

                        // An empty count means zero invites; a non-numeric count is logged and
                        // reported as 0.
                        if (TextUtils.isEmpty(service_count)) {
                            service_count = "0";
                        }

                        if (MyCommon.stringIsNumber(service_count)) {
                            jsonObject.put("count", Integer.parseInt(service_count));
                        } else {
                            LogUtil.printErrMsg(TAG + "获取邀请人数解析失败", new Throwable("返回的数据无法转为int类型 data：" + deVal));
                            jsonObject.put("count", 0);
                        }

                        // The count is already in jsonObject, but it is only delivered if the uid
                        // matches the stored login_uid.
                        String local_uid = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_uid", "login_uid");
                        if(!service_uid.equals(local_uid)){
                            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("different user"));
                            return;
                        }

                        // The timestamp is compared as a string, so "1000" matches a request time
                        // of 1000 but "01000" does not.
                        String time_str = time + "";
                        if (!service_timestamp.equals(time_str)) {
                            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("service err"));
                            return;
                        }

                        // The success result carries ret 1, the server msg and the parsed count.
                        jsonObject.put("ret", ret);
                        jsonObject.put("msg", msg);
                        dalrerioSdkCallback.onFinished(ret, jsonObject);
                        return;
                    }


                } catch (Throwable ex) {
                    // Any exception, including a middle part with fewer than three comma fields,
                    // ends here as "parse err".
                    dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("parse err"));
                    return;
                }


            }
        });

    }

    /**
     * These are the type values that invite dispatches on.
     */
    private static final String FB_SHARE = "fb";
    private static final String SYSTEM_SHARE = "system";



    /**
     * @param type     邀请类型 目前只有fb system
     * @param media_source     value1 参数占位符
     */
    public void invite(final Activity activity, final String type, String media_source, String extra, final DalrerioSdkCallback dalrerioSdkCallback) {
        // An empty type is rejected before any network call.
        if (TextUtils.isEmpty(type)) {
            LogUtil.d(TAG + "invite type is empty");
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("invite type is empty"));
            return;
        }
        if(TextUtils.isEmpty(extra)){extra="";}
        if(TextUtils.isEmpty(media_source)){media_source="default";}

        // A final copy is needed because the anonymous callback reads the reassigned parameter.
        final String finalMedia_source = media_source;
        SdkApi.getInstance().getInviteInfo(type,media_source, extra, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int code, Call call, String message) {
                LogUtil.e(TAG + "getInviteInfo 请求失败", new Exception("code:" + code + ",message:" + message));
                dalrerioSdkCallback.onFinished(0,MyCommon.failCallback("invite err, retry again later"));
            }

            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    // Throwing on null data sends the message to the catch, which reports it as
                    // the failure msg.
                    if (data == null) throw new Exception("data 为 null");
                    String jsonstr = String.valueOf(data);

                    JSONObject jsonObject = new JSONObject(jsonstr);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 0) {
                        dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                        LogUtil.e(TAG + "getInviteInfo", new Exception("返回ret = 0，msg：" + msg));
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    if (content == null) {
                        dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                        LogUtil.e(TAG + "getInviteInfo", new Exception("返回ret = 1,但 content为空，msg：" + msg));
                        return;
                    }
                    String data_content = content.optString("data");
                    // The data is split once on "_^": the text before it is the title and
                    // everything after the first separator is the URL, so "T_^U_^V" gives title
                    // "T" and URL "U_^V".
                    String[] split = data_content.split("_\\^", 2);

                    String title = split[0];
                    String url = split[1];
                    LogUtil.d(TAG+"Invite_url:"+url);
                    // An empty URL stops the flow before the analytics event and the share.
                    if (TextUtils.isEmpty(url)) {
                        LogUtil.printErrMsg(TAG + "-getInviteInfo ret = 1 返回 邀请url为异常，url为空",new Throwable(TAG + "-getInviteInfo ret = 1 返回 邀请url为异常，url为空"));
                        dalrerioSdkCallback.onFinished(0,MyCommon.failCallback("Invite err,retry again later!"));
                        return;
                    }

                    //埋点
                    HashMap<String,Object> map = new HashMap<>();
                    // The "invite" event is recorded only once a usable URL exists, tagged with
                    // the type and media source.
                    map.put("tab_a",type);
                    map.put("tab_b", finalMedia_source);
                    DalrerioPlatform.getInstance().pushEvent(activity,"invite",false,map);

                    // The fb branch hands the title, URL and callback to FlowFacebookModel, which
                    // reports the outcome; the system branch shares only the URL.
                    switch (type) {
                        case FB_SHARE:
                            LogUtil.d("[FlowInviteUtils]invite fb start");
                            FlowFacebookModel.getInstance().fbMessenger(activity, title, url, dalrerioSdkCallback);
                            break;
                        case SYSTEM_SHARE:
                            LogUtil.d("[FlowInviteUtils]invite system start");
                            // The callback is stored before the share starts, so onActivityResult
                            // can find it when the share returns.
                            callback = dalrerioSdkCallback;
                            MyCommon.systemShare(activity, url,SHARE_REQUEST_CODE);
                            break;
                        // An unknown type is reported only after the server call and the analytics
                        // event have already run.
                        default:
                            LogUtil.d("[FlowInviteUtils]invite method is not exist type:" + type);
                            dalrerioSdkCallback.onFinished(0,MyCommon.failCallback("invite method is not exist type:"+type));
                            break;
                    }

                } catch (Throwable ex) {
                    // The exception message becomes the msg passed to the callback.
                    LogUtil.e(TAG + "getInviteInfo请求成功，但解析内容失败", ex);
                    dalrerioSdkCallback.onFinished(0,MyCommon.failCallback(ex.getMessage()));
                }


            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult. Only the share request code is
     * handled, and it does nothing unless a system invite stored a callback. It reports ret 1 for
     * any resultCode because the share result is not inspected.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST_CODE) {
            if(callback == null) return;
            LogUtil.d(TAG + "系统邀请结束");

            //打点
            FlowAnalytics.getInstance().inviteEvent( "system");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ret", 1);
                jsonObject.put("msg", "success");
                callback.onFinished(1, jsonObject);
            } catch (Throwable ex) {
            }

        }
    }

    /**
     * 邀请有效用户标记调用接口
     * @param dalrerioSdkCallback 回调函数
     */
    public void validInvite(final DalrerioSdkCallback dalrerioSdkCallback){
        // One result object is filled either by the local check or by the server response.
        final JSONObject resultJson = new JSONObject();
        //如果是邀请有效用户 获取 目前只有分享 邀请 是有效用户
        String mediaSource = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "FlowInviteStateManageSpKey", "media_source");
        if (!mediaSource.equals("share") && !mediaSource.equals("invite")) {
            try {
                resultJson.put("ret", 0);
                resultJson.put("msg", "Not invalid user");
                dalrerioSdkCallback.onFinished(0, resultJson);
            }catch (Throwable ex){}
            return;
        }
        SdkApi.getInstance().validInvite(new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int i, Call call, String s) {
                LogUtil.e( "validInvite err", new Throwable(s));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 0);
                    jsonObject.put("msg", s);
                    dalrerioSdkCallback.onFinished(0, jsonObject);
                } catch (Throwable ex) {}
            }

            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                LogUtil.d(TAG + "validInvite success data:"+data);
                // A null body and an empty body each get their own failure message.
                if (data == null) {
                    dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("data is null"));
                    return;
                }
                String jsonstr = String.valueOf(data);
                if(TextUtils.isEmpty(jsonstr)){
                    dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("data is empty"));
                    return;
                }
                try {
                    JSONObject djson = new JSONObject(jsonstr);
                    int ret = djson.optInt("ret");
                    String msg = djson.optString("msg");
                    // The server's ret of 0 or 1 is passed straight through with its msg.
                    if (ret == 0) {
                        resultJson.put("ret", ret);
                        resultJson.put("msg", msg);
                        dalrerioSdkCallback.onFinished(ret, resultJson);
                    } else if(ret == 1) {
                        resultJson.put("ret", ret);
                        resultJson.put("msg", msg);
                        dalrerioSdkCallback.onFinished(ret, resultJson);
                    }
                } catch (Throwable ex){}
            }
        });
    }

}
