/*
 * Runs the SDK's sign-in flows on top of Firebase Authentication and turns the resulting
 * FirebaseUser into an SDK session that is reported through DalrerioLoginCallback. sdkLogin and
 * customLogin choose a route (a stored guest id, anonymous sign-in, Google, Facebook, a server
 * token or a login dialog), and each successful route ends in tokenLogin, which builds the uid and
 * encoded login token and stores both in SpUtil preferences. tokenLogin then fetches a fresh ID
 * token and calls getUserInfo, which applies the server's region, country, invite link, notice and
 * leaderboard profile, and can close the app when the server's echoed time check fails. The
 * Firebase display name carries a "FLOW!APP@#platform|country|region,name" prefix that tokenLogin,
 * getUserInfo, updateUserInfo and logout write and parse. The singleton keeps the first Activity
 * given to init, which several paths pass on as mActivity.
 */
package com.DalreRio.sdk.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.Encrypt1;
import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.DeviceInfoModel;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.login.model.FlowFacebookModel;
import com.DalreRio.sdk.login.model.FlowFirebaseAuth;
import com.DalreRio.sdk.login.model.GoogleLoginModel;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.IntenetUtil;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.statistics.FlowLeaderboardScore;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioFirebaseAuthCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;
import com.DalreRio.sdk.ui.fragment.CustomLogin;
import com.DalreRio.sdk.ui.fragment.FlowNoticeFragment;
import com.DalreRio.sdk.ui.fragment.QuitFragment;
import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @function 登录
 */

public class FlowLoginManager {

    private static final String TAG = "[LoginManager]";
    /**
     * Eagerly created singleton, so all callers share the retry counters, the profile fields and
     * the activity kept by init.
     */
    private static final FlowLoginManager instance = new FlowLoginManager();
    private Activity mActivity;
    /**
     * Static, so the value written by setUid, tokenLogin and logout is the one every caller of
     * getUid and getUserInfo sees.
     */
    private static String uid = "";
    private String country = "";
    private String displayName = "";
    private String photoUrl = "";

    /**
     * Provider-side uid of the last non-"firebase" provider entry seen by tokenLogin; it is never
     * cleared, so it keeps the previous value when a later user has no such provider.
     */
    private String thirdUid = "";

    /**
     * Failure counter shared by updateFirebaseDisplayName and
     * updateFirebaseDisplayNameAndPhotoUrl; it is reset on success or after giving up, so
     * overlapping updates draw on the same retry budget.
     */
    int profileUpdateRetryCount = 0;

    /**
     * Counts failed getTokenId attempts; reset to 0 on success and after the final failure so the
     * next call starts a fresh budget.
     */
    private int tokenIdCount = 0;

    List<ReviewInfo> reviewInfoList = new ArrayList<>();

    /**
     * Writes the display name to the Firebase profile asynchronously and retries on failure by
     * calling itself from the completion listener. With the counter starting at 0, failures raise
     * it to 1 and 2 (both retried) and then to 3, where it gives up, so there are at most three
     * attempts before the error is logged and the counter cleared. Nothing reports the outcome to
     * callers.
     */
    public void updateFirebaseDisplayName(FirebaseUser user, String event_display_name) {
        //addOnCompleteListener绑定上了监听事件
        user.updateProfile(new UserProfileChangeRequest.Builder()
                        .setDisplayName(event_display_name)
                        .build())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Resetting on success keeps earlier failures from shrinking the
                            // budget of the next update.
                            profileUpdateRetryCount = 0;
                            return;
                        }
                        LogUtil.d("[LoginManager]User profile updated displayName Fail");
                        Exception exception = task.getException();
                        // Increment before the check: after the third consecutive failure the
                        // value is 3, which fails the <= 2 test and ends the retries.
                        profileUpdateRetryCount++;
                        if (profileUpdateRetryCount <= 2) {
                            updateFirebaseDisplayName(user, event_display_name);
                        } else {
                            profileUpdateRetryCount = 0;
                            // A failed Task may carry no exception, so a synthetic Throwable is
                            // logged instead to keep the error entry.
                            if (exception != null) {
                                LogUtil.e("[LoginManager] User profile updated displayName Fail", exception);
                            } else {
                                LogUtil.e("[LoginManager] User profile updated displayName Fail", new Throwable("task is Successful is false"));
                            }
                        }
                    }
                });
    }

    public static FlowLoginManager getInstance() {
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    // 登录后的用户信息(JSON), 未登录返回""
    public String getUserInfo() {
        // An empty uid means tokenLogin has not stored a session in this process, so no JSON is
        // built.
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        try {
            JSONObject userJson = new JSONObject();
            userJson.put("uid", uid);
            // The sid comes from the login_token preference rather than a field, so it reflects
            // whichever of tokenLogin or the server reply in getUserInfo saved last; country is
            // also read from preferences through getCountry.
            userJson.put("sid", SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "login_token", "login_token"));
            userJson.put("displayName", displayName);
            userJson.put("photoUrl", photoUrl);
            userJson.put("country", getCountry());
            userJson.put("api_region", IntenetUtil.getApiRegion());
            // Any exception while building the JSON is swallowed and turned into the same "" as
            // the logged-out case.
            return userJson.toString();
        } catch (Throwable throwable) {
            return "";
        }
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public void init(Activity activity) {
        // Only the first Activity is kept; later calls are ignored, so the Google and Facebook
        // models and the auth-state listener are set up once per process.
        if (this.mActivity == null) {
            this.mActivity = activity;
            GoogleLoginModel.getInstance().init(mActivity);
            FlowFacebookModel.getInstance().init(mActivity);
            FlowFirebaseAuth.getInstance().addAuthStateListener();
        }
    }

    /**
     * Has two routes. When no first_guest_uid is stored it creates a new anonymous Firebase user
     * and hands it to tokenLogin under the given event code. When logout has saved a guest uid, it
     * rebuilds that account's login token, stores it, and restores the account through
     * serviceTokenLogin, so a guest who logged out gets the same uid back instead of a fresh
     * anonymous account.
     */
    public void firebaseAnonymouslyLogin(final Activity activity, String loginEvent, DalrerioLoginCallback callback) {
        String first_guest_uid = SpUtil.getInstance().getSpData(activity, "first_guest_uid", "first_guest_uid");
        if (TextUtils.isEmpty(first_guest_uid)) {
            FlowFirebaseAuth.getInstance().firebaseSignInAnonymously(activity, new DalrerioFirebaseAuthCallback() {
                @Override
                public void onSuccess(FirebaseUser user) {
                    tokenLogin(activity, loginEvent, user, callback);
                }

                @Override
                public void onFail(Exception e) {
                    LogUtil.e("[LoginManager]firebaseAnonymouslyLogin onFail", "catch crash err", e);
                    // Failure is reported as ret 0 with the localized "flow_os_sign_in_fail" text.
                    callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                }
            });
        } else {
            new Encrypt1();
            // Same token layout tokenLogin builds: "x:" followed by the encoded "uid&appId"; for a
            // stored guest uid "f:abc" the encoded text is "f:abc&" plus the app id.
            String token = "x:" + FmdszUtils.getFmdszUtils().encode(first_guest_uid + "&" + MyCommon.getAppID(mActivity));
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", token);
            // The event passed to the server is the type string "ftoken" rather than a numeric
            // code; on success the server's custom token leads back into tokenLogin as event "7".
            serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", callback);
        }
    }

    public void customLoginToken(Activity activity, DalrerioLoginCallback callback) {
        // With no signed-in Firebase user the full sdkLogin selection runs; otherwise the existing
        // user is turned into a session directly under event "6", which maps to "firebase".
        FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
        if (firebaseUser == null) {
            sdkLogin(activity, callback);
        } else {
            tokenLogin(activity, "6", firebaseUser, callback);
        }
    }

    public void customLogin(Activity activity, String loginEvent, DalrerioLoginCallback callback) {
        // Event codes: "7" restores via the stored server token, "2" Google, "3" Facebook, "4"
        // anonymous guest; any other code opens the login dialog. A null loginEvent throws
        // NullPointerException from the String switch.
        switch (loginEvent) {
            case "7":
                serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", callback);
                break;
            case "2":
                GoogleLoginModel.getInstance().login(activity, true, callback);
                break;
            case "3":
                FlowFacebookModel.getInstance().fbLogin(activity, callback);
                break;
            case "4":
                firebaseAnonymouslyLogin(activity, "4", callback);
                break;
            default:
                showLogin(activity, -1, -1, callback);
                break;
        }
    }

    //firebase自定义token登录
    private void firebaseCustomLogin(final Activity activity, String token, DalrerioLoginCallback callback) {
        // Called only from serviceTokenLogin with the server's firebase_custom_token; success
        // continues into tokenLogin under event "7", so the session is rebuilt from the signed-in
        // Firebase user like every other route.
        LogUtil.d("[LoginManager]firebaseCustomLogin start");
        FlowFirebaseAuth.getInstance().signInWithCustomToken(activity, token, new DalrerioFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser user) {
                LogUtil.d("[LoginManager]firebaseCustomLogin success");
                tokenLogin(activity, "7", user, callback);
            }

            @Override
            public void onFail(Exception e) {
                LogUtil.e("[LoginManager]firebaseCustomLogin Fail", "catch crash err", e);
                // A failed custom-token sign-in is reported as ret 0 with the same localized text
                // as the anonymous path.
                callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
            }
        });
    }

    private void showLogin(Activity context, int x, int y, DalrerioLoginCallback callback) {
        // Packs the x and y values into a Bundle for the CustomLogin dialog, which receives the
        // callback and finishes the login itself; callers here always pass -1, -1.
        try {
            Bundle bundleInfo = new Bundle();
            bundleInfo.putInt("x", x);
            bundleInfo.putInt("y", y);
            CustomLogin fragment = new CustomLogin();
            fragment.disableBackPress(false);
            fragment.setCallBack(callback);
            fragment.setBundleInfo(bundleInfo);
            fragment.showAllowingStateLoss(context.getFragmentManager(), "");
        } catch (Throwable throwable) {
            // If showing the dialog throws, the error is only logged and the callback is never
            // called.
            LogUtil.e("[LoginManager]LoginManagerLogin", "catch crash err", throwable);
        }
    }

    /**
     * Builds the SDK session from a signed-in FirebaseUser: derives the uid and encoded login
     * token, normalizes the tagged display name, stores the session in preferences, sends sign-up
     * and login analytics and reports success. When a callback is given it then refreshes the
     * Firebase ID token and runs getUserInfo, which either completes the callback (region mode) or
     * only applies server data after success was already reported.
     */
    public void tokenLogin(final Activity context, final String loginEvent, FirebaseUser user, DalrerioLoginCallback loginCallback) {
        LogUtil.d("[LoginManager]tokenLogin flowFirebaseTrace start");
        String name = user.getDisplayName();
        String email = user.getEmail();
        Uri photoUrl = user.getPhotoUrl();
        String third_id = "";
        // Every provider entry other than "firebase" overwrites third_id, so the last such entry
        // wins; with none, third_id stays "" and thirdUid keeps its old value.
        List<? extends UserInfo> providerData = user.getProviderData();
        for (int i = 0; i < providerData.size(); i++) {
            UserInfo userInfo = providerData.get(i);
            String userInfoProviderId = userInfo.getProviderId();
            LogUtil.d("[LoginManager]Provider DisplayName:" + userInfo.getDisplayName());
            LogUtil.d("[LoginManager]Provider Uid:" + userInfo.getUid());
            LogUtil.d("[LoginManager]Provider Email:" + userInfo.getEmail());
            LogUtil.d("[LoginManager]Provider PhotoUrl:" + userInfo.getPhotoUrl());
            LogUtil.d("[LoginManager]Provider EmailVerified:" + userInfo.isEmailVerified());
            LogUtil.d("[LoginManager]Provider ProviderId:" + userInfo.getProviderId());
            if (!userInfoProviderId.equals("firebase")) {
                third_id = userInfo.getUid();
                setThirdUid(third_id);
                LogUtil.d("[LoginManager] third_id:" + third_id);
            }
        }
        try {
            String firebaseUid = user.getUid();
            String loginUid = firebaseUid;
            // Raw Firebase uids are URL-encoded and tagged, e.g. "abc" becomes "f:abc"; a uid
            // already starting with "f:" is kept verbatim so it is not tagged twice.
            if (!loginUid.startsWith("f:")) {
                loginUid = "f:" + URLEncoder.encode(loginUid, "utf-8");
            }
            new Encrypt1();
            // The login token is "x:" plus the FmdszUtils encoding of "loginUid&appId";
            // firebaseAnonymouslyLogin builds the same layout for stored guest uids.
            String loginToken = "x:" + FmdszUtils.getFmdszUtils().encode(loginUid + "&" + MyCommon.getAppID(mActivity));
            JSONObject successJson = new JSONObject();
            successJson.put("ret", 1);
            successJson.put("msg", "success");
            successJson.put("uid", loginUid);
            boolean isFirst = false;
            String displayName = "";
            String event_display_name = "";
            // Event codes become platform labels through getLoginEventToLoginType, e.g. "2" gives
            // "gp"; this label is what gets written into the display-name prefix.
            String loginEventResult = getLoginEventToLoginType(loginEvent);
            // A missing name marks a first login: the profile name becomes the bare prefix, e.g.
            // event "4" writes "FLOW!APP@#guest,", isFirst is set for the sign-up analytics, and
            // the caller gets an empty displayName.
            if (TextUtils.isEmpty(name)) {
                event_display_name = "FLOW!APP@#" + loginEventResult + ",";
                isFirst = true;
                updateFirebaseDisplayName(user, event_display_name);
                successJson.put("displayName", "");
            } else {
                // A name without the marker is kept and prefixed, e.g. "Ann" with event "2" is
                // written back as "FLOW!APP@#gp,Ann" and returned as "Ann".
                if (!name.contains("FLOW!APP@#")) {
                    event_display_name = "FLOW!APP@#" + loginEventResult + "," + name;
                    updateFirebaseDisplayName(user, event_display_name);
                    displayName = name;
                } else {
                    // A tagged name is parsed, e.g. "FLOW!APP@#gp|US|eu,Ann":
                    // getDisplayFlowAppData yields "gp|US|eu", the third pipe field "eu" becomes
                    // the API region, and the text after the first comma, "Ann", is the
                    // displayName. The region field exists only after getUserInfo has rewritten
                    // the name in the extended form.
                    event_display_name = name;
                    String displayNameResult = getDisplayFlowAppData(event_display_name);
                    String[] displayNameAry = displayNameResult.split("\\|");
                    if (displayNameAry.length > 2) {
                        IntenetUtil.setApiRegion(displayNameAry[2]);
                    }
                    // Limit 2 keeps commas inside the user's own name, so "FLOW!APP@#gp,A,B" gives
                    // "A,B"; a tagged name with no comma leaves displayName "".
                    String[] displayName_split = event_display_name.split(",", 2);
                    if (displayName_split.length >= 2) {
                        displayName = displayName_split[1];
                    }
                }
                successJson.put("displayName", displayName);
            }
            String photoUrlResult = "";
            // Both a null Uri and a Uri whose text is empty or the literal "null" are reported as
            // an empty photoUrl.
            if (photoUrl == null) {
                successJson.put("photoUrl", "");
            } else {
                if (TextUtils.isEmpty(photoUrl.toString()) || photoUrl.toString().equals("null")) {
                    successJson.put("photoUrl", "");
                } else {
                    photoUrlResult = photoUrl.toString();
                    successJson.put("photoUrl", photoUrlResult);
                }
            }
            // The uid and token are stored before analytics and the server call, so getUserInfo()
            // and serviceTokenLogin see this session even if later steps fail.
            FlowLoginManager.getInstance().setUid(loginUid);
            SpUtil.getInstance().saveSp(mActivity, "login_uid", "login_uid", loginUid);
            SpUtil.getInstance().saveSp(mActivity, "login_token", "login_token", loginToken);
            FlowFirebaseAnalytics.getInstance().setUserId(loginUid);
            FirebaseUserMetadata metadata = user.getMetadata();
            // Without metadata there is no regtime in the result and neither sign-up nor login
            // analytics are sent.
            if (metadata != null) {
                long creationTimestamp = metadata.getCreationTimestamp();
                successJson.put("regtime", creationTimestamp);
                // account created within the last 24 hours
                if (System.currentTimeMillis() - creationTimestamp < 24 * 60 * 60 * 1000) {
                    // Accounts created less than 24 hours ago also send sign-up analytics. The
                    // platform comes from the tagged name: text before the first comma, then after
                    // "@#", cut at the first "|", so "FLOW!APP@#gp|US|eu,Ann" gives "gp". A first
                    // login (isFirst) goes to AnalyticsUtils.signUpEvent, any other recent account
                    // to FlowAnalytics.signUp.
                    LogUtil.d("[LoginManager]upload sign up start");
                    String join = event_display_name;
                    String[] joinSplit = join.split(",");
                    String priPlatform = joinSplit[0];
                    String[] loginNameSplit = priPlatform.split("@#");
                    String loginPlatform = loginNameSplit[1];
                    if (loginPlatform.contains("|")) {
                        String[] loginPlatformAry = loginPlatform.split("\\|");
                        String clientPlatform = loginPlatformAry[0];
                        loginPlatform = clientPlatform;
                    }
                    if (isFirst) {
                        AnalyticsUtils.getInstance().signUpEvent(loginPlatform, third_id, creationTimestamp + "", photoUrlResult + "", displayName, DeviceInfo.getDeviceLanguage());
                    } else {
                        FlowAnalytics.getInstance().signUp(loginPlatform, third_id, creationTimestamp + "", photoUrlResult + "", displayName, DeviceInfo.getDeviceLanguage());
                    }
                }
                // The login event is sent on every login that has metadata, new account or not.
                AnalyticsUtils.getInstance().loginEvent(getLoginEventToLoginType(loginEvent), third_id, displayName, photoUrlResult + "", DeviceInfo.getDeviceLanguage(), creationTimestamp + "");
            }
            // With a null callback the result JSON is discarded and neither the token refresh nor
            // getUserInfo runs.
            if (loginCallback != null) {
                successJson.put("sid", loginToken);
                // Outside region mode the caller gets success here, built from local Firebase
                // data; in region mode the answer waits for the server reply handled by
                // getUserInfo.
                if (!FlowHwSdkManager.getInstance().isUseRegion()) {
                    loginCallback.onLoginFinished(1, successJson);
                }
                String finalUid = loginUid;
                // A forced-refresh Firebase ID token is sent to the server; when getTokenId fails,
                // getUserInfo still runs with an empty token.
                getTokenId(user, new DalrerioSdkCallback() {
                    @Override
                    public void onFinished(int ret, JSONObject data) {
                        // startTime is sent with the request and the server is expected to echo it
                        // in the encoded data field that getUserInfo checks.
                        long startTime = TimeUtil.unixTime();
                        if (ret == 1) {
                            String api_region_token = data.optString("token");
                            getUserInfo(context, startTime, loginEvent, FlowFirebaseAnalytics.getInstance().getProjectId(), api_region_token, finalUid, loginCallback);
                        } else {
                            String api_region_token = "";
                            getUserInfo(context, startTime, loginEvent, FlowFirebaseAnalytics.getInstance().getProjectId(), api_region_token, finalUid, loginCallback);
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            // Any exception in building the session is reported as ret 0 with the exception's
            // message.
            LogUtil.printErrMsg("[LoginManager]-token_login", throwable);
            loginCallback.onLoginFinished(0, MyCommon.failCallback(throwable.getMessage()));
        }
    }

    public String getDisplayFlowAppData(String displayName) {
        // Returns the text before the first comma with the marker removed, e.g.
        // "FLOW!APP@#gp|US|eu,Ann" gives "gp|US|eu"; a name without the marker returns its first
        // comma segment unchanged, and "" returns "".
        String[] display_name_split = displayName.split(",");
        String loginPlatform = display_name_split[0];
        String newLoginPlatform = loginPlatform.replace("FLOW!APP@#", "");
        return newLoginPlatform;
    }

    /**
     * Server-side half of login for DalrerioLoginCallback callers. Outside region mode tokenLogin
     * has already reported success, so every failure branch here calls back only in region mode
     * and is otherwise just logged.
     */
    public void getUserInfo(final Activity activity, final long startTime, final String loginEvent, String projectId, String newApiRegionToken, String uid, DalrerioLoginCallback callback) {
        SdkApi.getInstance().getUserInfo(activity, newApiRegionToken, getLoginEventToLoginType(loginEvent), projectId, startTime, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int whatCode, Call call, String failMsg) {
                LogUtil.e("[LoginManager]getUserInfo", new Throwable(failMsg));
                if (FlowHwSdkManager.getInstance().isUseRegion()) {
                    callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                }
            }

            @Override
            public void onSuccess(int whatCode, Call call, Response response, Object data) {
                // String.valueOf(null) gives the text "null", which passes the empty check and
                // then fails JSON parsing, ending in the catch branch.
                String resultVal = String.valueOf(data);
                if (TextUtils.isEmpty(resultVal)) {
                    LogUtil.e("[LoginManager]getUserInfo", new Throwable("data is Empty"));
                    if (FlowHwSdkManager.getInstance().isUseRegion()) {
                        callback.onLoginFinished(0, MyCommon.failCallback("login fail"));
                    }
                    return;
                }
                try {
                    JSONObject result_json = new JSONObject(resultVal);
                    JSONObject successJson = new JSONObject();
                    int ret = result_json.optInt("ret");
                    String msg = result_json.optString("msg");
                    // ret 0 from the server is a rejection and its msg is passed on unchanged.
                    if (ret == 0) {
                        if (FlowHwSdkManager.getInstance().isUseRegion()) {
                            callback.onLoginFinished(0, MyCommon.failCallback(msg));
                        }
                        return;
                    } else {
                        JSONObject content_json = result_json.optJSONObject("content");
                        if (content_json == null) {
                            if (FlowHwSdkManager.getInstance().isUseRegion()) {
                                callback.onLoginFinished(0, MyCommon.failCallback(msg));
                            }
                            return;
                        }
                        // The server token replaces the locally built login_token, and the
                        // server's region and country are applied for later requests and
                        // getUserInfo().
                        String token = content_json.optString("token");
                        String avatar_url = content_json.optString("avatar_url");
                        String reg_time = content_json.optString("reg_time");
                        successJson.put("regtime", reg_time);
                        SpUtil.getInstance().saveSp(mActivity, "login_token", "login_token", token);
                        String country = content_json.optString("country");
                        String api_region = content_json.optString("api_region");
                        String display_name = content_json.optString("display_name");
                        IntenetUtil.setApiRegion(api_region);
                        setCountry(country);
                        String invite_info = content_json.optString("invite_info");
                        // invite_info has the form "description_^url", split at the first "_^"
                        // only. The url gets a "c" parameter holding the region, a dot and the
                        // encoded uid, URL-encoded, joined with "?" when the url has no query yet
                        // and "&" when it does.
                        if (!TextUtils.isEmpty(invite_info)) {
                            String[] invite_info_split = invite_info.split("_\\^", 2);
                            if (invite_info_split.length == 2) {
                                String invite_desc = invite_info_split[0];
                                String invite_url = invite_info_split[1];
                                LogUtil.d("[LoginManager]Invite_desc:" + invite_desc + ",Invite_url:" + invite_url);
                                FlowInviteUtils.setInvite_desc(invite_desc);
                                if (!invite_url.contains("?")) {
                                    invite_url += "?";
                                } else {
                                    invite_url += "&";
                                }
                                String encode = api_region + "." + FmdszUtils.getFmdszUtils().encode(uid);
                                invite_url += "c=" + URLEncoder.encode(encode);
                                FlowInviteUtils.setInvite_url(invite_url);
                            }
                        }
                        // The server name has the same "prefix,name" shape; only the part after
                        // the first comma is kept. When the prefix after "@#" holds a single
                        // field, e.g. "FLOW!APP@#gp,Ann", the Firebase name is rewritten as
                        // "FLOW!APP@#gp|US|eu,Ann" from the server's country and region, which is
                        // the form tokenLogin later reads back.
                        if (!TextUtils.isEmpty(display_name)) {
                            String[] displayName_split = display_name.split(",", 2);
                            if (displayName_split.length == 2) {
                                display_name = displayName_split[1];
                                successJson.put("displayName", displayName_split[1]);
                                if (displayName_split[0].split("@#", 2).length == 2) {
                                    String[] result = displayName_split[0].split("@#", 2)[1].split("\\|");
                                    if (result.length == 1) {
                                        String loginPlatform = result[0];
                                        String newDisplayName = "FLOW!APP@#" + loginPlatform + "|" + country + "|" + api_region + "," + displayName_split[1];
                                        FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
                                        updateFirebaseDisplayName(firebaseUser, newDisplayName);
                                    }
                                }
                            }
                        }
                        // A non-empty notice is shown as a dialog, with is_force_notice passed
                        // through unchanged.
                        String notice = content_json.optString("notice");
                        int is_force_notice = content_json.optInt("is_force_notice");
                        if (!TextUtils.isEmpty(notice)) {
                            showNoticeFragment(activity, notice, is_force_notice);
                        }
                        // These fields feed getUserInfo() and the leaderboard upload below.
                        setDisplayName(display_name);
                        setPhotoUrl(avatar_url);
                        String data_str = content_json.optString("data");
                        // The decoded data is expected as "something_^clientTime,flag"; a missing
                        // "_^" part or comma throws ArrayIndexOutOfBoundsException, which the
                        // outer catch turns into a login failure in region mode.
                        String decode = FmdszUtils.getFmdszUtils().decode(data_str);
                        String[] decodeList = decode.split("_\\^");
                        String val = decodeList[1];
                        String[] value = val.split(",");
                        try {
                            // Uploads the leaderboard profile to the current region's host;
                            // Facebook logins (event "3") first fetch the friend list and send it,
                            // others send no list. Errors here are only logged so they cannot
                            // block the login result.
                            String newUrl = SdkUrlApi.HTTP + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.SDK_DOMAIN + "/proxygo/sdk/leaderboard/user";
                            if (loginEvent.equals("3")) {
                                AccessToken accessToken = FlowFacebookModel.getInstance().getAccessToken();
                                FlowFacebookModel.getInstance().getFbFriendList(accessToken, new DalrerioSdkCallback() {
                                    @Override
                                    public void onFinished(int ret, JSONObject data) {
                                        if (ret == 1) {
                                            // The displayName and photoUrl read here are the
                                            // manager's fields at the moment the friend list
                                            // arrives.
                                            updateUserInfo(displayName, photoUrl, data.optJSONArray("list"), newUrl, projectId, FlowLeaderboardScore.getInstance().getScore());
                                        }
                                    }
                                });
                            } else {
                                String display = getDisplayName();
                                String photoUrl = getPhotoUrl();
                                updateUserInfo(display, photoUrl, null, newUrl, projectId, FlowLeaderboardScore.getInstance().getScore());
                            }
                        } catch (Throwable throwable) {
                            LogUtil.printErrMsg("[LoginManager]-getUserInfo", throwable);
                        }
                        // The server must echo the exact startTime and flag "1", e.g. startTime
                        // 12345 requires data ending in "12345,1". Any mismatch runs
                        // showExitFragment, which closes the app after a delay, and returns
                        // without calling the callback.
                        String client_time = value[0];
                        String isFirstLogin = value[1];
                        if (client_time.equals(startTime + "") && isFirstLogin.equals("1")) {
                            successJson.put("ret", ret);
                            successJson.put("msg", msg);
                            successJson.put("uid", uid);
                            successJson.put("sid", token);
                            successJson.put("api_region", api_region);
                            successJson.put("country", country);
                            successJson.put("displayName", display_name);
                            successJson.put("photoUrl", avatar_url);
                            // The Firebase account creation time takes precedence over the
                            // server's reg_time when a user and metadata are available.
                            FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
                            String newRegime = reg_time;
                            if (firebaseUser != null) {
                                FirebaseUserMetadata metadata = firebaseUser.getMetadata();
                                if (metadata != null) {
                                    newRegime = metadata.getCreationTimestamp() + "";
                                }
                            }
                            successJson.put("regtime", newRegime);
                        } else {
                            showExitFragment(activity);
                            return;
                        }
                        // In region mode this is the only place the caller receives success.
                        if (FlowHwSdkManager.getInstance().isUseRegion()) {
                            callback.onLoginFinished(1, successJson);
                        }
                    }
                } catch (Throwable throwable) {
                    // Parsing or decoding errors become a generic localized failure, again only in
                    // region mode.
                    if (FlowHwSdkManager.getInstance().isUseRegion()) {
                        callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                    }
                    LogUtil.e("[LoginManager]getUserInfo", throwable);
                }
            }
        });
    }

    /**
     * Variant of getUserInfo for DalrerioSdkCallback callers. It applies the same token, region,
     * country, invite and notice handling, but does not rewrite the Firebase display name, uploads
     * the leaderboard profile only for Facebook logins, and leaves regtime as the server's
     * reg_time.
     */
    public void getUserInfo(final Activity activity, final long startTime, final String loginEvent, String projectId, String newApiRegionToken, String uid, DalrerioSdkCallback callback) {
        SdkApi.getInstance().getUserInfo(activity, newApiRegionToken, getLoginEventToLoginType(loginEvent), projectId, startTime, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int whatCode, Call call, String failMsg) {
                LogUtil.e("[LoginManager]getUserInfo", new Throwable(failMsg));
                if (FlowHwSdkManager.getInstance().isUseRegion()) {
                    callback.onFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                }
            }

            @Override
            public void onSuccess(int whatCode, Call call, Response response, Object data) {
                // As in the other overload, a null reply becomes the text "null" and fails in
                // parsing.
                String resultVal = String.valueOf(data);
                if (TextUtils.isEmpty(resultVal)) {
                    LogUtil.e("[LoginManager]getUserInfo", new Throwable("data is Empty"));
                    if (FlowHwSdkManager.getInstance().isUseRegion()) {
                        callback.onFinished(0, MyCommon.failCallback("login fail"));
                    }
                    return;
                }
                try {
                    JSONObject result_json = new JSONObject(resultVal);
                    JSONObject successJson = new JSONObject();
                    int ret = result_json.optInt("ret");
                    String msg = result_json.optString("msg");
                    // Failure replies reach the callback only in region mode.
                    if (ret == 0) {
                        if (FlowHwSdkManager.getInstance().isUseRegion()) {
                            callback.onFinished(0, MyCommon.failCallback(msg));
                        }
                        return;
                    } else {
                        JSONObject content_json = result_json.optJSONObject("content");
                        if (content_json == null) {
                            if (FlowHwSdkManager.getInstance().isUseRegion()) {
                                callback.onFinished(0, MyCommon.failCallback(msg));
                            }
                            return;
                        }
                        // The server token overwrites login_token and the server region and
                        // country are applied, as in the other overload.
                        String token = content_json.optString("token");
                        String avatar_url = content_json.optString("avatar_url");
                        String reg_time = content_json.optString("reg_time");
                        successJson.put("regtime", reg_time);
                        SpUtil.getInstance().saveSp(mActivity, "login_token", "login_token", token);
                        String country = content_json.optString("country");
                        String api_region = content_json.optString("api_region");
                        String display_name = content_json.optString("display_name");
                        IntenetUtil.setApiRegion(api_region);
                        setCountry(country);
                        // Only the name after the first comma is kept; the prefix is not written
                        // back to Firebase here.
                        if (!TextUtils.isEmpty(display_name)) {
                            String[] displayName_split = display_name.split(",", 2);
                            if (displayName_split.length == 2) {
                                display_name = displayName_split[1];
                                successJson.put("displayName", displayName_split[1]);
                            }
                        }
                        String invite_info = content_json.optString("invite_info");
                        // Same invite link building as the other overload: split at the first
                        // "_^", then "c" added with "?" or "&".
                        if (!TextUtils.isEmpty(invite_info)) {
                            String[] invite_info_split = invite_info.split("_\\^", 2);
                            if (invite_info_split.length == 2) {
                                String invite_desc = invite_info_split[0];
                                String invite_url = invite_info_split[1];
                                LogUtil.d("[LoginManager]Invite_desc:" + invite_desc + ",Invite_url:" + invite_url);
                                FlowInviteUtils.setInvite_desc(invite_desc);
                                if (!invite_url.contains("?")) {
                                    invite_url += "?";
                                } else {
                                    invite_url += "&";
                                }
                                String encode = api_region + "." + FmdszUtils.getFmdszUtils().encode(uid);
                                invite_url += "c=" + URLEncoder.encode(encode);
                                FlowInviteUtils.setInvite_url(invite_url);
                            }
                        }

                        // Non-empty notices are shown with their force flag.
                        String notice = content_json.optString("notice");
                        int is_force_notice = content_json.optInt("is_force_notice");
                        if (!TextUtils.isEmpty(notice)) {
                            showNoticeFragment(activity, notice, is_force_notice);
                        }

                        setDisplayName(display_name);
                        setPhotoUrl(avatar_url);
                        // Only Facebook logins (event "3") upload the leaderboard profile here,
                        // with the friend list; other events upload nothing, and errors are only
                        // logged.
                        try {
                            String newUrl = SdkUrlApi.HTTP + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.SDK_DOMAIN + "/proxygo/sdk/leaderboard/user";
                            if (loginEvent.equals("3")) {
                                AccessToken accessToken = FlowFacebookModel.getInstance().getAccessToken();
                                FlowFacebookModel.getInstance().getFbFriendList(accessToken, new DalrerioSdkCallback() {
                                    @Override
                                    public void onFinished(int ret, JSONObject data) {
                                        if (ret == 1) {
                                            updateUserInfo(displayName, photoUrl, data.optJSONArray("list"), newUrl, projectId, FlowLeaderboardScore.getInstance().getScore());
                                        }
                                    }
                                });
                            }
                        } catch (Throwable throwable) {
                            LogUtil.printErrMsg("[LoginManager]-getUserInfo", throwable);

                        }
                        // Same decoded check as the other overload; a missing part throws and the
                        // catch reports failure in region mode.
                        String data_str = content_json.optString("data");
                        String decode = FmdszUtils.getFmdszUtils().decode(data_str);
                        String[] decodeList = decode.split("_\\^");
                        String val = decodeList[1];
                        String[] value = val.split(",");
                        String client_time = value[0];
                        String isFirstLogin = value[1];
                        // A time or flag mismatch starts the delayed app exit; a passing check
                        // calls back only in region mode, so outside it a successful reply
                        // produces no callback.
                        if (!client_time.equals(startTime + "") || !isFirstLogin.equals("1")) {
                            showExitFragment(activity);
                        } else if (FlowHwSdkManager.getInstance().isUseRegion()) {
                            successJson.put("ret", ret);
                            successJson.put("msg", msg);
                            successJson.put("uid", uid);
                            successJson.put("sid", token);
                            successJson.put("api_region", api_region);
                            successJson.put("country", country);
                            successJson.put("displayName", display_name);
                            successJson.put("photoUrl", avatar_url);
                            callback.onFinished(1, successJson);
                        }
                    }
                } catch (Throwable throwable) {
                    if (FlowHwSdkManager.getInstance().isUseRegion()) {
                        callback.onFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                    }
                    LogUtil.e("[LoginManager]getUserInfo", throwable);
                }
            }
        });
    }

    public void showNoticeFragment(Activity activity, String notice, int is_force_notice) {
        // A null activity is ignored and nothing is shown.
        if (activity == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("content", notice);
            bundle.putInt("is_force_notice", is_force_notice);
            FlowNoticeFragment flowNoticeFragment = new FlowNoticeFragment();
            flowNoticeFragment.disableBackPress(false);
            // The dialog reads the "content" and "is_force_notice" keys of this Bundle; any error
            // in showing it is swallowed.
            flowNoticeFragment.setBundleInfo(bundle);
            flowNoticeFragment.showAllowingStateLoss(activity.getFragmentManager(), "");
        } catch (Throwable throwable) {

        }
    }

    public void showExitFragment(final Activity activity) {
        // Without an activity neither the exit nor the error report happens.
        if (activity == null) {
            return;
        }
        // Finish and process kill are delayed 5000 ms on a Handler bound to the calling thread's
        // Looper, which leaves time for the error report below to be issued first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                int id = android.os.Process.myPid();
                if (id != 0) {
                    android.os.Process.killProcess(id);
                }
            }
        }, 5000);
        try {
            JSONObject jsonObject = new JSONObject();
            String p = MyCommon.getPackageName(DalrerioApplication.getApp());
            String m = DeviceInfoModel.getInstance().getSignMd5Str(DalrerioApplication.getApp());
            // The report carries the package name and the MD5 of the app's signing certificate,
            // sent both to FlowAnalytics and as a Firebase "error" event under the name
            // "uploadErrParam2".
            String msg = "异常 p:" + p + ",s:" + m;
            String name = "uploadErrParam2";
            jsonObject.put("name", name);
            jsonObject.put("msg", msg);
            FlowAnalytics.getInstance().errEvent(name, msg);
            FlowFirebaseAnalytics.getInstance().uploadCustomEvent("error", jsonObject.toString());
        } catch (Throwable throwable) {

        }

    }

    public void showExitView(Activity activity, DalrerioSdkCallback callback) {
        // Shows the quit dialog and forwards its ret and data unchanged to the caller; if showing
        // it throws, the error is swallowed and the callback is never called.
        try {
            QuitFragment quitFragment = new QuitFragment();
            quitFragment.setViewType("quiteView");
            quitFragment.disableBackPress(false);
            quitFragment.setCallBack(new DalrerioSdkCallback() {
                @Override
                public void onFinished(int ret, JSONObject data) {
                    callback.onFinished(ret, data);
                }
            });
            quitFragment.showAllowingStateLoss(activity.getFragmentManager(), "");
        } catch (Throwable throwable) {

        }
    }

    /**
     * Maps event codes to platform labels: "4" and "5" give "guest", "3" "fb", "2" "gp", "6"
     * "firebase", "7" "ftoken", anything else "". A null code throws NullPointerException from the
     * String switch.
     */
    public String getLoginEventToLoginType(String loginEvent) {
        String loginType;
        switch (loginEvent) {
            case "4":
            case "5":
                loginType = "guest";
                break;
            case "3":
                loginType = "fb";
                break;
            case "2":
                loginType = "gp";
                break;
            case "6":
                loginType = "firebase";
                break;
            case "7":
                loginType = "ftoken";
                break;
            default:
                loginType = "";
                break;
        }
        return loginType;
    }

    /**
     * Reads the part after the first "^" of APP_PARAM_1, trimmed, e.g. "x^gp,guest" gives
     * "gp,guest". A value with no caret, exactly "^", or nothing after the caret ("x^" splits to
     * one element) gives "".
     */
    public String getLoginParam() {
        String loginParam = "";
        String appParam = MyCommon.getChannelXml(DalrerioApplication.getApp(), "APP_PARAM_1");
        if (!TextUtils.isEmpty(appParam) && !appParam.equals("^") && appParam.indexOf("^") != -1) {
            String[] splitAry = appParam.split("\\^");
            if (splitAry.length > 1) {
                loginParam = splitAry[1].trim();
            }
        }
        return loginParam;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setDisplayName(String display) {
        displayName = display;
    }

    public void setPhotoUrl(String url) {
        photoUrl = url;
    }

    /**
     * The country is kept only in preferences, not in the field, and storage errors are ignored.
     */
    public void setCountry(String country) {
        try {
            SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), "country", "country", country);
        } catch (Throwable e) {

        }
    }

    /**
     * Returns "" when reading preferences throws, otherwise whatever SpUtil returns for the key.
     */
    public String getCountry() {
        String country = "";
        try {
            country = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), "country", "country");
        } catch (Throwable e) {

        }
        return country;
    }

    /**
     * Same three-attempt retry as updateFirebaseDisplayName and sharing its counter, but also sets
     * the photo. A null photoUrl makes Uri.parse throw NullPointerException, which the outer catch
     * logs without updating the profile.
     */
    public void updateFirebaseDisplayNameAndPhotoUrl(FirebaseUser user, String displayName, String photoUrl) {
        try {
            user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(displayName).setPhotoUri(Uri.parse(photoUrl)).build())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                profileUpdateRetryCount = 0;
                            } else {
                                LogUtil.d("[LoginManager]User profile updated displayName Fail");
                                Exception exception = task.getException();
                                profileUpdateRetryCount++;
                                if (profileUpdateRetryCount <= 2) {
                                    updateFirebaseDisplayNameAndPhotoUrl(user, displayName, photoUrl);
                                } else {
                                    profileUpdateRetryCount = 0;
                                    if (exception != null) {
                                        LogUtil.e("[LoginManager]updateFirebaseDisplayNameAndPhotoUrl Fail", exception);
                                    } else {
                                        LogUtil.e("[LoginManager]updateFirebaseDisplayNameAndPhotoUrl Fail", new Throwable("task is Successful is false"));
                                    }
                                }
                            }
                        }
                    });
        } catch (Throwable throwable) {
            LogUtil.e("[LoginManager]updateFirebaseDisplayNameAndPhotoUrl err", throwable);
        }
    }

    public void updateUserInfo(String data, String newUrl) {
        try {
            // An empty payload is turned into an exception so it is logged through the same catch
            // as bad JSON.
            if (TextUtils.isEmpty(data)) {
                throw new Exception("updateUserInfo 传进来的data 为空");
            }
            JSONObject dataJson = new JSONObject(data);
            String displayName = dataJson.optString("displayName");
            String photoUrl = dataJson.optString("photoUrl");
            FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
            if (firebaseUser != null) {
                String userDisplayName = firebaseUser.getDisplayName();
                // Only a tagged Firebase name is updated: its prefix is kept and the name part
                // replaced, e.g. "FLOW!APP@#gp|US|eu,Ann" with "Bob" becomes
                // "FLOW!APP@#gp|US|eu,Bob". Untagged names are left in Firebase, but the server
                // update below still runs.
                if (userDisplayName != null && !TextUtils.isEmpty(userDisplayName) && userDisplayName.startsWith("FLOW!APP@#")) {
                    String[] split = userDisplayName.split(",", 2);
                    String newDisplayName = split[0] + "," + displayName;
                    updateFirebaseDisplayNameAndPhotoUrl(firebaseUser, newDisplayName, photoUrl);
                }
            }
            // The leaderboard profile is sent with no friend list, the current project id and the
            // current score.
            updateUserInfo(displayName, photoUrl, null, newUrl, FlowFirebaseAnalytics.getInstance().getProjectId(), FlowLeaderboardScore.getInstance().getScore());
        } catch (Throwable throwable) {
            LogUtil.e("[LoginManager]updateUserInfo err", throwable);
        }
    }

    public void updateUserInfo(final String displayName, final String photoUrl, JSONArray list, final String newUrl, final String projectId, final long score) {
        // Posts the profile to newUrl. Failures and unexpected replies are only logged; no
        // callback exists.
        SdkApi.getInstance().updateUserInfo(displayName, photoUrl, list, newUrl, projectId, score, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int whatCode, Call call, String failMsg) {
                LogUtil.e("[LoginManager]updateUserInfo err", new Throwable(failMsg));
            }

            @Override
            public void onSuccess(int whatCode, Call call, Response response, Object data) {
                LogUtil.d("[LoginManager]updateUserInfo Success");
                try {
                    if (data == null) {
                        throw new Exception("[LoginManager]updateUserInfo 请求成功 返回data 为null");
                    }
                    String dataVal = String.valueOf(data);
                    JSONObject dataJson = new JSONObject(dataVal);
                    int ret = dataJson.optInt("ret");
                    String msg = dataJson.optString("msg");
                    // ret 0 and any ret other than 1 are thrown so they reach the single error log
                    // below.
                    if (ret == 0) {
                        throw new Exception("[LoginManager]updateUserInfo请求成功,ret=0,msg:" + msg);
                    } else if (ret == 1) {
                        JSONObject contentJson = dataJson.optJSONObject("content");
                        if (contentJson == null) return;
                        // When the server names another region, the same payload is resent to the
                        // host built as HTTP + region + "-" + SDK_DOMAIN, with the path unchanged.
                        String redirectApiRegion = contentJson.optString("redirect_api_region");
                        if (!TextUtils.isEmpty(redirectApiRegion)) {
                            String newServiceUrl = SdkUrlApi.HTTP + redirectApiRegion + "-" + SdkUrlApi.SDK_DOMAIN + "/proxygo/sdk/leaderboard/user";
                            updateUserInfo(displayName, photoUrl, list, newServiceUrl, projectId, score);
                        }
                    } else {
                        throw new Exception("[LoginManager]updateUserInfo请求成功,ret非0与1,msg:" + msg);
                    }
                } catch (Throwable throwable) {
                    LogUtil.e("[LoginManager]updateUserInfo 请求成功处理 err", throwable);
                }
            }
        });
    }

    public void showGoogleReview(Activity activity, DalrerioSdkCallback callback) {
        // Requests review info first and only then launches the Play in-app review flow, reporting
        // ret 1 with "success" when the launch task succeeds and ret 0 otherwise. A failed request
        // reports ret 0 with "fail" and never launches.
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        com.google.android.play.core.tasks.Task<ReviewInfo> reviewManagerRequestReviewFlow = reviewManager.requestReviewFlow();
        reviewManagerRequestReviewFlow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    reviewInfo.describeContents();
                    com.google.android.play.core.tasks.Task<Void> launchReviewFlowTask = reviewManager.launchReviewFlow(activity, reviewInfo);
                    launchReviewFlowTask.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                if (task.isSuccessful()) {
                                    LogUtil.d("[LoginManager]launchReviewSuccess");
                                    jsonObject.put("ret", 1);
                                    jsonObject.put("msg", "success");
                                    callback.onFinished(1, jsonObject);
                                } else {
                                    LogUtil.e("[LoginManager]launchReviewFlowException", task.getException());
                                    jsonObject.put("ret", 0);
                                    jsonObject.put("msg", "fail");
                                    callback.onFinished(0, jsonObject);
                                }
                            } catch (Throwable throwable) {
                            }
                        }
                    });
                } else {
                    LogUtil.e("[LoginManager]showGoogleRequestReviewException", task.getException());
                    callback.onFinished(0, MyCommon.failCallback("fail"));
                }
            }
        });
    }

    public void getTokenId(FirebaseUser firebaseUser, DalrerioSdkCallback callback) {
        // A null user fails at once, which tokenLogin turns into getUserInfo with an empty token.
        if (firebaseUser == null) {
            callback.onFinished(0, MyCommon.failCallback("user为空"));
            return;
        }
        LogUtil.d("[LoginManager]getTokenId start");
        // getIdToken(true) forces a refresh rather than returning a cached token.
        firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    tokenIdCount = 0;
                    String token = task.getResult().getToken();
                    JSONObject successJson = new JSONObject();
                    try {
                        successJson.put("token", token);
                        callback.onFinished(1, successJson);
                    } catch (Throwable throwable) {
                        return;
                    }
                } else {
                    // With the shared counter starting at 0, failures at counts 0 and 1 retry, so
                    // the request runs up to three times before the error is reported and the
                    // counter is reset.
                    if (tokenIdCount < 2) {
                        LogUtil.d("[LoginManager]getTokenId 重试,重试次数:" + tokenIdCount);
                        tokenIdCount++;
                        getTokenId(firebaseUser, callback);
                        return;
                    }
                    tokenIdCount = 0;
                    Exception exception = task.getException();
                    if (exception != null) {
                        LogUtil.e("[LoginManager]getFirebaseToken", exception);
                        callback.onFinished(0, MyCommon.failCallback(exception.toString()));
                    } else {
                        LogUtil.e("[LoginManager]getFirebaseToken", new Throwable("exception is null"));
                        callback.onFinished(0, MyCommon.failCallback("getTokenId isSuccessful is false"));
                    }
                }
            }
        });
    }

    /**
     * Restores a session from the stored login_token. A missing token, an empty reply, a server
     * ret 0 or a reply without content are reported with ret 2, while network and parsing failures
     * use ret 0. On ret 1 the server's custom token goes to firebaseCustomLogin; a ret other than
     * 0 or 1 produces no callback.
     */
    public void serviceTokenLogin(final Activity activity, final long startTime, final String loginEvent, final DalrerioLoginCallback loginCallback) {
        String token = SpUtil.getInstance().getSpData(activity, "login_token", "login_token");
        if (TextUtils.isEmpty(token)) {
            LogUtil.e("serviceTokenLogin", new Throwable("无 token 调用token登录,直接返回失败"));
            loginCallback.onLoginFinished(2, MyCommon.failCallback("login Fail"));
            return;
        }
        SdkApi.getInstance().tokenLogin(activity, token, loginEvent, startTime, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int whatCode, Call call, String failMsg) {
                loginCallback.onLoginFinished(0, MyCommon.failCallback(failMsg));
                LogUtil.e("[LoginManager]serviceTokenLogin", new Throwable(failMsg));
            }

            @Override
            public void onSuccess(int whatCode, Call call, Response response, Object data) {
                String resultVal = String.valueOf(data);
                if (TextUtils.isEmpty(resultVal)) {
                    LogUtil.e("[LoginManager]serviceTokenLogin", new Throwable("data is null"));
                    loginCallback.onLoginFinished(2, MyCommon.failCallback("loginFail"));
                    return;
                }
                try {
                    JSONObject resultJson = new JSONObject(resultVal);
                    int ret = resultJson.optInt("ret");
                    String msg = resultJson.optString("msg");
                    if (ret == 0) {
                        loginCallback.onLoginFinished(2, MyCommon.failCallback(msg));
                    } else if (ret == 1) {
                        JSONObject contentJson = resultJson.optJSONObject("content");
                        if (contentJson == null) {
                            LogUtil.e("[LoginManager]serviceTokenLogin", new Throwable("content is null data:" + resultVal));
                            loginCallback.onLoginFinished(2, MyCommon.failCallback("loginFail"));
                            return;
                        }
                        // A missing firebase_custom_token is passed on as "", so the custom
                        // sign-in is still attempted.
                        String token = contentJson.optString("firebase_custom_token", "");
                        firebaseCustomLogin(activity, token, loginCallback);
                    }

                } catch (Throwable throwable) {
                    loginCallback.onLoginFinished(0, MyCommon.failCallback("loginFail"));
                    LogUtil.e("[LoginManager]serviceTokenLogin", throwable);
                }
            }
        });

    }

    public void logout(Activity activity, DalrerioSdkCallback callback) {
        try {
            // Reads the platform from the tagged Firebase name, e.g.
            // "FLOW!APP@#guest|US|eu,Player" gives "guest". For guests the stored login uid is
            // saved as first_guest_uid so the next anonymous login restores that account. A name
            // without a comma returns from logout at once, skipping the sign-outs and the
            // callback; a missing user throws, which is logged before the sign-outs still run.
            String displayName = FlowFirebaseAuth.getInstance().getFirebaseUser().getDisplayName();
            String displayName_split[] = displayName.split(",", 2);
            if (displayName_split.length < 2) {
                LogUtil.e("logoutErr", new Throwable("[LoginManager]logout displayNameAry length:" + displayName_split.length + ",displayName:" + displayName));
                return;
            } else {
                String event_display_name = displayName_split[0];
                String name_split[] = event_display_name.split("\\|");
                String event_display_name_second = name_split[0];
                String loginEvent = event_display_name_second.replace("FLOW!APP@#", "");
                if (loginEvent.equals("guest")) {
                    String login_uid = SpUtil.getInstance().getSpData(activity, "login_uid", "login_uid");
                    uid = login_uid;
                    SpUtil.getInstance().saveSp(activity, "first_guest_uid", "first_guest_uid", login_uid);
                }
            }
        } catch (Throwable throwable) {
            LogUtil.printErrMsg("[LoginManager]-logout", throwable);
        }
        try {
            // Signs out of Google, Facebook and Firebase, clears the stored uid and token, then
            // reports success; the static uid and the profile fields are not cleared here.
            GoogleLoginModel.getInstance().logout();
            FlowFacebookModel.getInstance().logout();
            FlowFirebaseAuth.getInstance().logOut();
            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", "");
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", "");
            JSONObject successJson = new JSONObject();
            successJson.put("ret", 1);
            successJson.put("msg", "success");
            callback.onFinished(1, successJson);
        } catch (Throwable throwable) {
            LogUtil.printErrMsg("[LoginManager]-logout", throwable);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Facebook results go to the share handler while a share is in progress and to the
            // login handler otherwise; Google always receives the result too, and any error is
            // swallowed.
            if (FlowFacebookModel.getInstance() != null) {
                if (!FlowFacebookModel.getInstance().isShare()) {
                    FlowFacebookModel.getInstance().onActivityResult(requestCode, resultCode, data);
                } else {
                    FlowFacebookModel.getInstance().onShareActivityResult(requestCode, resultCode, data);
                }
            }
            if (GoogleLoginModel.getInstance() != null) {
                GoogleLoginModel.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Entry point for automatic login. With RECORDING_SCREEN set to "1" only the whitelisted
     * device id may continue; any other device ends the process with System.exit(0), and a match
     * signs in anonymously under event "5".
     */
    public void sdkLogin(final Activity activity, final DalrerioLoginCallback callback) {
        String login_uid = SpUtil.getInstance().getSpData(activity, "login_uid", "login_uid");
        FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
        String login_video_key = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (login_video_key.equals("1")) {
            try {
                String deviceID = DeviceInfoModel.getInstance().getDeviceID(activity);
                if (!deviceID.equals(FlowHwSdkManager.getInstance().getWhiteDeviceId())) {
                    LogUtil.e("[LoginManager]白名单设备id与设备id不匹配", new Throwable(" login WhiteDeviceId not match WhiteDeviceId:" + FlowHwSdkManager.getInstance().getWhiteDeviceId() + ",DeviceID:" + DeviceInfoModel.getInstance().getDeviceID(activity)));
                    System.exit(0);
                    return;
                }
                LogUtil.d("[LoginManager] firebaseAnonymouslyLogin start");
                firebaseAnonymouslyLogin(activity, "5", callback);
            } catch (Throwable throwable) {
                LogUtil.printErrMsg("[LoginManager]-sdkLogin", throwable);
            }
        } else {

            // An existing Firebase user is reused through customLoginToken, which calls tokenLogin
            // under event "6".
            if (firebaseUser != null) {
                customLoginToken(activity, callback);
            } else {
                String packageParam = MyCommon.getChannelXml(activity, "APP_PARAM_1");
                LogUtil.d("[LoginManager]sdkLogin packageParam:" + packageParam);
                // The login types after the first "^" of APP_PARAM_1 choose the route: exactly
                // "gp" starts Google sign-in, exactly "guest" or an empty or missing part signs in
                // anonymously, and anything else, such as "gp,fb" or one other type, opens the
                // login dialog. For example "abc^gp" goes to Google and "abc" goes to guest.
                if (TextUtils.isEmpty(packageParam)) {
                    firebaseAnonymouslyLogin(activity, "4", callback);
                } else {
                    String[] packageParamSplit = packageParam.split("\\^");
                    if (packageParamSplit.length < 2) {
                        firebaseAnonymouslyLogin(activity, "4", callback);
                    } else {
                        String loginTypes = packageParamSplit[1];
                        if (TextUtils.isEmpty(loginTypes)) {
                            firebaseAnonymouslyLogin(activity, "4", callback);
                        } else {
                            String[] paramSplit = loginTypes.split(",");
                            if (paramSplit.length == 1 && paramSplit[0].equals("gp")) {
                                GoogleLoginModel.getInstance().login(activity, true, callback);
                            } else if (paramSplit.length == 1 && paramSplit[0].equals("guest")) {
                                firebaseAnonymouslyLogin(activity, "4", callback);
                            } else {
                                showLogin(activity, -1, -1, callback);
                            }
                        }
                    }
                }
            }
        }
    }


}
