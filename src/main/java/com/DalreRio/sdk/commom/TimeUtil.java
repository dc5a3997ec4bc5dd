/*
 * Reads the device clock in whole seconds and asks the SDK server for its clock. getServiceTime
 * builds one HTTP callback that turns the server reply into either a fixed success object or a
 * fail object, then hands that callback to a GET request. When the client returns no call, the
 * code calls the callback's own onFailure, so both kinds of failure reach the caller through the
 * same onFinished.
 */
package com.DalreRio.sdk.commom;

import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.netword.OkHttpClientInstance;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class TimeUtil {
    private static final String TAG = "[TimeUtil]";

    /** Unix time in seconds. */
    public static long unixTime() {
        // Integer division drops the milliseconds, so 1234567 ms gives 1234.
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }

    /**
     * Asks the SDK server for its time: (1, {"ret":1,"msg":"success","time":t}) or (0, fail json).
     */
    public static void getServiceTime(final DalrerioDefCallback callback) {
        OkHttpInterface.CallBack cb = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    // String.valueOf turns a null data into the text "null". That text is not a
                    // JSON object, so parsing throws and the catch reports a failure.
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject content = json.optJSONObject("content");
                    // A reply with ret 1 but no content.time still fails. For example,
                    // {"ret":1,"content":{}} fails with the server's msg, or "getTime fail" when
                    // msg is absent.
                    if (json.optInt("ret") != 1 || content == null || !content.has("time")) {
                        callback.onFinished(0, MyCommon.failCallback(json.optString("msg", "getTime fail")));
                        return;
                    }
                    JSONObject result = new JSONObject();
                    result.put("ret", 1);
                    result.put("msg", "success");
                    result.put("time", content.optLong("time"));
                    callback.onFinished(1, result);
                } catch (Throwable e) {
                    LogUtil.e(TAG + "getServiceTime", e);
                    callback.onFinished(0, MyCommon.failCallback("getTime fail"));
                }
            }

            @Override
            public void onFailure(int code, Call call, String errMsg) {
                callback.onFinished(0, MyCommon.failCallback(errMsg));
            }
        };
        // A null return means no request was made. onFailure then runs at once on this thread with
        // code -1, not later from the client.
        if (OkHttpClientInstance.getInstance().get(SdkUrlApi.HTTP + SdkUrlApi.SDK_DOMAIN + SdkUrlApi.URL.GET_TIME, null, cb) == null) {
            cb.onFailure(-1, null, "getTime fail");
        }
    }
}
