/*
 * Keeps paging state for three leaderboard types, fetches leaderboard pages from the server, and
 * stores and reports the player's score. leaderboardQueryInit must run for a type before
 * leaderboardQuery will send anything, because it puts that type's paging entity into a static
 * map. leaderboardQuery checks the entity, builds the offset from the saved first or last offset,
 * and takes previous and nextKey from the option JSON and the login manager.
 * requestLeaderBoardQuery then either follows a region redirect or updates the entity's offsets
 * and passes the data array to the callback. The score is kept in shared preferences under a key
 * derived from the login uid.
 */
package com.DalreRio.sdk.statistics;

import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.entity.FlowLeaderBoardBaseEntity;
import com.DalreRio.sdk.login.manager.FlowLoginManager;
import com.DalreRio.sdk.login.manager.SwitchAccountManager;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowLeaderboardScore {
    private static final String TAG = "[FlowLeaderboardScore]";
    /**
     * Created eagerly and returned by getInstance. The paging map is static, so every caller
     * shares one entity per type.
     */
    private static final FlowLeaderboardScore instance = new FlowLeaderboardScore();
    /**
     * These are the only type names leaderboardQueryInit accepts. Each name is also the key used
     * in leaderboardInitMap.
     */
    private final String[] leaderboardQueryTypeAry = new String[]{"country", "global", "friend"};
    /**
     * The map stays null until the first accepted init call. Calling init again for a type
     * replaces its entity, which resets that type's paging to the first page.
     */
    private static HashMap<String, FlowLeaderBoardBaseEntity> leaderboardInitMap = null;
    private int score = 0;

    public static FlowLeaderboardScore getInstance() {
        return instance;
    }

    /**
     * Does a linear match against the accepted names. type.equals would throw on null, so
     * leaderboardQueryInit rejects empty and null types with TextUtils.isEmpty first.
     */
    private boolean leaderboardQueryType(String type) {
        for (int i = 0; i < leaderboardQueryTypeAry.length; i++) {
            if (type.equals(leaderboardQueryTypeAry[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one query for an entity. The callback gets either code 0 with a failure object, or the
     * server's ret with a JSON object holding ret, msg and a data array. type_query decides which
     * saved offset is updated on pages after the first.
     */
    private void requestLeaderBoardQuery(String type, FlowLeaderBoardBaseEntity baseEntity, String previous, String nextKey, String redirectUrl, boolean type_query, DalrerioSdkCallback dalrerioSdkCallback) {
        LogUtil.d(TAG + "requestLeaderBoardQuery start");
        SdkApi.getInstance().leaderBoardQuery(baseEntity.getOffset(), "" + baseEntity.getSize(), previous, type, nextKey, redirectUrl, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int i, Call call, String errMsg) {
                LogUtil.e(TAG + "leaderBoardQuery err", new Throwable(errMsg));
                // Transport errors and non-2xx responses both arrive here. The caller sees only
                // code 0 and a fixed message.
                dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("service err"));
            }

            @Override
            public void onSuccess(int i, Call call, Response response, Object obj) {
                LogUtil.d(TAG + "leaderboardQuery onSuccess");
                try {
                    // The catch below logs the throw and tells the caller with its message.
                    if (obj == null) {
                        throw new Exception("leaderBoardQuery success but data is null");
                    }

                    String data = String.valueOf(obj);
                    if (TextUtils.isEmpty(data)) {
                        throw new Exception("leaderBoardQuery success but data is empty");
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // A server ret of 0 is reported as a failure carrying the server's msg. Any
                    // other ret is passed to the callback as its code.
                    if (ret == 0) {
                        dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    if (content == null) {
                        dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                        return;
                    }
                    // A non-empty redirect region makes the same query go again to that region's
                    // host, with the same entity and callback. For region "eu" the URL is HTTP +
                    // "eu-" + SDK_DOMAIN + the query path. Nothing reaches the caller until that
                    // second request finishes.
                    String redirectRegion = content.optString("redirect_api_region");
                    if (!TextUtils.isEmpty(redirectRegion)) {
                        String url = SdkUrlApi.HTTP + redirectRegion + "-" + SdkUrlApi.SDK_DOMAIN + "/proxygo/sdk/leaderboard/query";
                        requestLeaderBoardQuery(type, baseEntity, previous, nextKey, url, type_query, dalrerioSdkCallback);
                        return;
                    }
                    // The first page records both ends of the window. Later pages move only the
                    // end they paged toward. type_query true updates firstOffset, which
                    // leaderboardQuery sends as "1&" + firstOffset. false updates lastOffset,
                    // which it sends as "0&" + lastOffset.
                    if (baseEntity.isFirst()) {
                        String firstOffset = content.optString("firstOffset");
                        baseEntity.setFirstOffset(firstOffset);
                        String lastOffset = content.optString("lastOffset");
                        baseEntity.setLastOffset(lastOffset);
                    } else {
                        if (type_query) {
                            String firstOffset = content.optString("firstOffset");
                            baseEntity.setFirstOffset(firstOffset);
                        } else {
                            String lastOffset = content.optString("lastOffset");
                            baseEntity.setLastOffset(lastOffset);
                        }
                    }
                    // isFirst is cleared only here, after a usable response. A failed first
                    // request therefore leaves the entity on its first page for the next call.
                    baseEntity.setFirst(false);
                    JSONArray dataArray = content.optJSONArray("data");
                    // A missing data field becomes an empty array, so a successful callback always
                    // carries a "data" array.
                    if (dataArray == null) {
                        dataArray = new JSONArray();
                    }
                    JSONObject userCallback = new JSONObject();
                    userCallback.put("ret", ret);
                    userCallback.put("msg", msg);
                    userCallback.put("data", dataArray);
                    dalrerioSdkCallback.onFinished(ret, userCallback);
                } catch (Throwable e) {
                    LogUtil.e(TAG + "leaderBoardQuery err", e);
                    dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(e.getMessage()));
                }
            }
        });
    }

    /**
     * Reads the uid stored under "login_uid", then the long stored under "<uid>_score". For uid
     * "123" the key is "123_score", the same key setScore writes.
     */
    public long getScore() {
        String loginUid = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_uid", "login_uid");
        return SpUtil.getInstance().getLong(DalrerioApplication.getApp(), loginUid + "_score", loginUid + "_score");
    }

    /**
     * Each check below ends the call with code 0 and a message. The request is sent only when the
     * type has an initialized entity and, for "friend", the linked accounts include "fb".
     */
    public void leaderboardQuery(String type, boolean type_query, DalrerioSdkCallback dalrerioSdkCallback) {
        if (leaderboardInitMap == null) {
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("init leaderboardQueryInit options is empty"));
            return;
        }
        if (leaderboardInitMap.get(type) == null) {
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("init leaderboardQueryInit options is empty"));
            return;
        }
        if (!leaderboardInitMap.get(type).isInit()) {
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("Pls init leaderboardQueryInit first"));
            return;
        }
        if (!leaderboardInitMap.containsKey(type)) {
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("Pls init leaderboardQueryInit first"));
            return;
        }
        // The friend leaderboard needs a linked Facebook account. nextKey for it comes from
        // getThirdUid.
        if (!SwitchAccountManager.getInstance().getLinkedList().contains("fb") && type.equals("friend")) {
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("Pls login or link to facebook first"));
            return;
        }
        LogUtil.d(TAG + "leaderboardQuery start");
        FlowLeaderBoardBaseEntity baseEntity = leaderboardInitMap.get(type);
        // The offset is only rewritten after the first page. Paging down with lastOffset "50"
        // sends "0&50", and paging up with firstOffset "10" sends "1&10". On the first call the
        // entity's offset is left as it is, because init never sets it.
        if (!baseEntity.isFirst()) {
            if (type_query) {
                baseEntity.setOffset("1&" + baseEntity.getFirstOffset());
            } else {
                baseEntity.setOffset("0&" + baseEntity.getLastOffset());
            }
        }

        try {
            // option must be JSON text. If it is not, the error is logged and the caller is told.
            JSONObject option = new JSONObject(baseEntity.getOption());
            // previous is the option's "user_before" value, or empty when the key is absent.
            String previous = option.optString("user_before", "");
            String nextKey = "";
            // nextKey is the login country for "country" and the third-party uid for "friend". It
            // stays empty for "global".
            if (type.equals("country")) {
                nextKey = FlowLoginManager.getInstance().getCountry();
            } else if (type.equals("friend")) {
                nextKey = FlowLoginManager.getInstance().getThirdUid();
            }

            // Builds the first request URL from the app's configured API region. A redirect in the
            // response can replace it.
            String redirectUrl = SdkUrlApi.HTTP + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.SDK_DOMAIN + "/proxygo/sdk/leaderboard/query";
            requestLeaderBoardQuery(type, baseEntity, previous, nextKey, redirectUrl, type_query, dalrerioSdkCallback);
            return;
        } catch (Throwable e) {
            LogUtil.e(TAG + "leaderboardQuery err", e);
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback("init leaderboardQueryInit options is not json"));
        }


    }

    /**
     * Unknown or empty types are only logged, and the caller gets no signal. Each accepted call
     * stores a fresh entity with init and first set, so paging restarts. option is not parsed
     * here; leaderboardQuery parses it on each call.
     */
    public void leaderboardQueryInit(String type, int size, String option) {
        if (TextUtils.isEmpty(type)) {
            LogUtil.d(TAG + "leaderboardQueryInit type is empty");
            return;
        }

        if (!leaderboardQueryType(type)) {
            LogUtil.d(TAG + "leaderboardQueryInit type is not true");
            return;
        }

        LogUtil.d(TAG + "leaderboardQueryInit start");

        try {
            if (leaderboardInitMap == null) {
                leaderboardInitMap = new HashMap<>();
            }
            FlowLeaderBoardBaseEntity baseEntity = new FlowLeaderBoardBaseEntity();
            // type has already matched one of the three names, so exactly one of these branches
            // sets the entity's type to the same string.
            if (type.equals("country")) {
                baseEntity.setType("country");
            }
            if (type.equals("friend")) {
                baseEntity.setType("friend");
            }
            if (type.equals("global")) {
                baseEntity.setType("global");
            }
            baseEntity.setInit(true);
            baseEntity.setFirst(true);
            baseEntity.setSize(size);
            baseEntity.setOption(option);
            leaderboardInitMap.put(type, baseEntity);
            LogUtil.d(TAG + "leaderboardQueryInit" + type + "finish");
        } catch (Throwable e) {
            LogUtil.e(TAG + "leaderboardQueryInit err", e);
        }
    }

    /**
     * Saves the score locally first, so getScore reflects it even if the upload fails. It then
     * sends the score to the leaderboard user endpoint with the current display name, photo URL
     * and Firebase project id.
     */
    public void leaderboardScore(int score) {
        setScore(score);
        String url = SdkUrlApi.HTTP + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.SDK_DOMAIN + "/proxygo/sdk/leaderboard/user";
        FlowLoginManager.getInstance().updateUserInfo(FlowLoginManager.getInstance().getDisplayName(), FlowLoginManager.getInstance().getPhotoUrl(), null, url, FlowFirebaseAnalytics.getInstance().getProjectId(), score);
    }

    /**
     * Any failure while reading the uid or saving is swallowed. leaderboardScore still goes on to
     * send the score.
     */
    public void setScore(int score) {
        try {
            String loginUid = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_uid", "login_uid");
            SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), loginUid + "_score", loginUid + "_score", score);
        } catch (Throwable ignored) {
        }
    }
}
