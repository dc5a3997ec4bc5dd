/*
 * Links a Facebook or Google Play Games sign-in to the Firebase user who is already logged in. If
 * that sign-in already belongs to another account, it can instead move the session to that
 * account. linkAccount checks the SDK login and the Firebase user, skips providers that are
 * already linked, then hands off to linkFbAccount or linkGoogleAccount. A successful link runs
 * linkFinish, which reports the provider profile, fills in the Firebase name and photo, answers
 * the caller, and then calls userInfoByLink to refresh the server session. The shared singleton
 * keeps the last isChange flag and callback, plus a cached list of link types.
 */
package com.DalreRio.sdk.login.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.login.model.FlowFacebookModel;
import com.DalreRio.sdk.login.model.FlowFirebaseAuth;
import com.DalreRio.sdk.login.model.GoogleLoginModel;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.SdkApi;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.statistics.FlowFirebaseRemoteConfig;
import com.DalreRio.sdk.statistics.FlowLeaderboardScore;
import com.DalreRio.sdk.statistics.interf.OkHttpInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioFirebaseAuthCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkFbLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkGpLoginCallback;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

// 账号切换，这里关于多个渠道的绑定，及解绑，都写在这里
public class SwitchAccountManager {
    private static String TAG = "[SwitchAccountManager]";
    // 绑定冲突时是否切换到已绑定的账号
    private boolean isChange = false;
    /**
     * Holds the last callback passed to linkAccount and is exposed through getCallback; the link
     * flows themselves use the callback passed in as a parameter.
     */
    private DalrerioSdkCallback callback = null;
    /**
     * Static cache for getLinkList; an empty value means it is rebuilt on the next call, and the
     * fallback "fb" is returned without being cached.
     */
    private static String linkList = "";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the isChange and callback fields.
     */
    private static SwitchAccountManager instance = new SwitchAccountManager();

    public static SwitchAccountManager getInstance() {
        return instance;
    }

    /**
     * Logs in to Facebook through fbLink, then attaches that token to the current Firebase user
     * through linkFacebook; on success it goes on to linkFinish with type "fb". Every failure path
     * ends in callback.onFinished(0, ...), and no exception reaches the caller from here.
     */
    private void linkFbAccount(final Activity activity, final boolean isChange, final DalrerioSdkCallback callback) {

        FlowFacebookModel.getInstance().fbLink(activity, new DalrerioSdkFbLoginCallback() {
            @Override
            public void onSuccess(int resultCode, AccessToken accessToken) {
                LogUtil.d(TAG + "linkFbAccount link fb login Success");

                FlowFacebookModel.getInstance().linkFacebook(activity, accessToken, new DalrerioFirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user) {
                        LogUtil.d(TAG + "linkFbAccount link fb  Success");
                        linkFinish(activity, "fb", user, callback);
                    }

                    @Override
                    public void onFail(Exception exception) {
                        LogUtil.d(TAG + "linkFbAccount link fb  fail exception:" + exception.toString());
                        // With isChange set, a collision means this Facebook identity already
                        // belongs to another Firebase account, so the code logs in again and
                        // switches the session to that account instead of linking.
                        if (isChange) {
                            if (exception instanceof FirebaseAuthUserCollisionException) {
                                FlowFacebookModel.getInstance().logout();
                                FlowFacebookModel.getInstance().fbLink(activity, new DalrerioSdkFbLoginCallback() {
                                    @Override
                                    public void onSuccess(int resultCode, AccessToken accessToken) {
                                        // 切换到该账号的业务逻辑
                                        // 首先切换要切换的账号
                                        GoogleLoginModel.getInstance().logout();
                                        // Google is logged out first, then Firebase signs in with
                                        // the fresh Facebook credential, which yields the account
                                        // that already owns it; facebookLogin then finishes the
                                        // SDK login for that user and reports through callback.
                                        FlowFirebaseAuth.getInstance().firebaseAuthWithFb(activity, accessToken, new DalrerioFirebaseAuthCallback() {
                                            @Override
                                            public void onSuccess(FirebaseUser user) {
                                                // 重新登录
                                                FlowFacebookModel.getInstance().facebookLogin(activity, user, callback);
                                            }

                                            @Override
                                            public void onFail(Exception exception) {
                                                LogUtil.e(TAG + "linkFbAccount isChange firebaseAuthWithFb", exception);
                                                callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + exception));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        LogUtil.e(TAG + "linkFbAccount isChange firebaseAuthWithFb", e);
                                        callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + e));
                                    }
                                });
                            } else {
                                callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + exception));
                            }
                        } else {
                            // Without isChange, a collision gets a fixed message saying the
                            // account is already bound elsewhere, while other errors pass their
                            // exception text through.
                            if (exception instanceof FirebaseAuthUserCollisionException) {
                                callback.onFinished(0, MyCommon.failCallback("要绑定的账号已绑定过其他账号"));
                            } else {
                                callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + exception));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception exception) {
                LogUtil.d(TAG + "linkFbAccount link fb fail exception:" + exception.toString());
                callback.onFinished(0, MyCommon.failCallback("linkFbAccount 绑定失败 e:" + exception.toString()));
            }
        });

    }


    /**
     * The loop reads the "firebase" entry to learn the current Firebase name and photo, and acts
     * on the entry that matches loginType: "playgames.google.com" with "gp", or "facebook" with
     * "fb". The firebase values reach that branch only if their entry comes earlier in the list;
     * until then both are "".
     */
    private void linkFinish(final Activity activity, String loginType, FirebaseUser firebaseUser, DalrerioSdkCallback callback) {

        // 上报绑定信息，必要时补全 firebase 昵称和头像
        List<? extends UserInfo> providerDataList = firebaseUser.getProviderData();
        String firebaseDisplayName = "";
        String firebasePhotoUrl = "";

        for (int i = 0; i < providerDataList.size(); i++) {
            UserInfo userInfo = providerDataList.get(i);
            String providerId = userInfo.getProviderId();

            Uri photoUri = userInfo.getPhotoUrl();
            // A missing photo becomes "" so the analytics call and the later empty checks always
            // get a string.
            String photoUrl = photoUri != null ? photoUri.toString() : "";
            String displayName = userInfo.getDisplayName();
            String uid = userInfo.getUid();

            LogUtil.d(TAG + "linkFinish Provider DisplayName:" + userInfo.getDisplayName());
            LogUtil.d(TAG + "linkFinish Provider Uid:" + userInfo.getUid());
            LogUtil.d(TAG + "linkFinish Provider Email:" + userInfo.getEmail());
            LogUtil.d(TAG + "linkFinish Provider PhotoUrl:" + userInfo.getPhotoUrl());
            LogUtil.d(TAG + "linkFinish Provider EmailVerified:" + userInfo.isEmailVerified());
            LogUtil.d(TAG + "linkFinish Provider ProviderId:" + providerId);
            LogUtil.d(TAG + "linkFinish Provider phonenum:" + userInfo.getPhoneNumber());

            // Only the "firebase" entry feeds firebaseDisplayName and firebasePhotoUrl; a null
            // name is stored as "".
            if (providerId.contains("firebase")) {
                firebaseDisplayName = displayName != null ? displayName : "";
                firebasePhotoUrl = photoUrl;
            }

            // Reports the newly linked Play Games profile, then updates the Firebase name and,
            // where missing, the photo from that provider's data.
            if (providerId.contains("playgames.google.com") && loginType.equals("gp")) {
                FlowAnalytics.getInstance()
                        .link("gp", photoUrl, displayName, uid, userInfo.getEmail(), userInfo.getPhoneNumber());

                updateDisplayName(firebaseUser, displayName, firebaseDisplayName);

                // The photo is replaced only when Firebase has none: an empty string or the
                // literal text "null".
                if (TextUtils.isEmpty(firebasePhotoUrl) || firebasePhotoUrl.equals("null")) {
                    updatePhotoUrl(firebaseUser, photoUrl);
                }
            }

            if (providerId.contains("facebook") && loginType.equals("fb")) {
                FlowAnalytics.getInstance()
                        .link("fb", photoUrl, displayName, uid, userInfo.getEmail(), userInfo.getPhoneNumber());

                updateDisplayName(firebaseUser, displayName, firebaseDisplayName);

                if (TextUtils.isEmpty(firebasePhotoUrl) || firebasePhotoUrl.equals("null")) {
                    updatePhotoUrl(firebaseUser, photoUrl);
                }
            }
        }
        LogUtil.d(TAG + "link Finish");
        // Success goes to the callback before the server refresh starts; if building the JSON
        // throws, the error is swallowed and the callback gets no result.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", 1);
            jsonObject.put("msg", "link success");
            callback.onFinished(1, jsonObject);
        } catch (Throwable throwable) {
        }
        // Sends an empty token and the name and photo captured during the loop, which are the
        // values before the asynchronous profile updates started.
        userInfoByLink(activity, loginType, "", firebaseDisplayName, firebasePhotoUrl);
    }

    /**
     * Works like linkFbAccount: loginGoogle supplies the account, linkGoogle attaches it to the
     * Firebase user, and success goes to linkFinish with type "gp". On a collision with isChange
     * set, it logs out of Google, logs in again, logs out of Facebook, signs in to Firebase with
     * Play Games, and finishes through googleLogin.
     */
    private void linkGoogleAccount(final Activity activity, final boolean isChange, final DalrerioSdkCallback callback) {
        GoogleLoginModel.getInstance().loginGoogle(activity, new DalrerioSdkGpLoginCallback() {
            @Override
            public void onSuccess(int resultCode, GoogleSignInAccount googleSignInAccount) {
                GoogleLoginModel.getInstance().linkGoogle(activity, googleSignInAccount, new DalrerioFirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user) {
                        LogUtil.d(TAG + "link Google  Success");
                        linkFinish(activity, "gp", user, callback);
                    }

                    @Override
                    public void onFail(Exception exception) {
                        LogUtil.d(TAG + "link Google  fail exception:" + exception.toString());
                        if (isChange) {
                            // A collision means the Play Games identity is already tied to another
                            // Firebase account; only in that case, with isChange set, does the
                            // flow switch accounts.
                            if (exception instanceof FirebaseAuthUserCollisionException) {
                                GoogleLoginModel.getInstance().logout();
                                GoogleLoginModel.getInstance().loginGoogle(activity, new DalrerioSdkGpLoginCallback() {
                                    @Override
                                    public void onSuccess(int resultCode, GoogleSignInAccount googleSignInAccount) {

                                        FlowFacebookModel.getInstance().logout();
                                        FlowFirebaseAuth.getInstance().firebaseAuthWithPlayGames(activity, googleSignInAccount, new DalrerioFirebaseAuthCallback() {
                                            @Override
                                            public void onSuccess(FirebaseUser user) {
                                                GoogleLoginModel.getInstance().googleLogin(activity, user, callback);

                                            }

                                            @Override
                                            public void onFail(Exception exception) {
                                                LogUtil.e(TAG + "linkGoogleAccount isChange firebaseAuthWithPlayGames", exception);
                                                callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + exception));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        LogUtil.e(TAG + "linkGoogleAccount isChange firebaseAuthWithPlayGames", exception);
                                        callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + e));
                                    }
                                });
                            } else {
                                callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + exception));
                            }
                        } else {
                            // Without isChange, a collision gets the fixed "already bound to
                            // another account" message; any other error carries its exception
                            // text.
                            if (exception instanceof FirebaseAuthUserCollisionException) {
                                callback.onFinished(0, MyCommon.failCallback("要绑定的账号已绑定过其他账号"));
                            } else {
                                callback.onFinished(0, MyCommon.failCallback("link fail" + " exception:" + exception));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception exception) {
                LogUtil.d(TAG + "link google login fail exception:" + exception.toString());
                callback.onFinished(0, MyCommon.failCallback("绑定失败 e:" + exception.toString()));
            }
        });
    }

    /**
     * This sets the Firebase display name only when it has no part after the first comma, and
     * never overwrites an existing last name. linkFinish passes an unset Firebase name as "".
     */
    private void updateDisplayName(FirebaseUser firebaseUser, String displayName, final String firebaseDisplayName) {
        try {
            LogUtil.d(TAG + "updateDisplayName start");
            // For example, "A,B" splits into ["A","B"], so lastName is "B" and nothing changes.
            // "A", "A," or "" each give one element, because split drops trailing empty strings,
            // so lastName stays empty.
            String[] list = firebaseDisplayName.split(",");
            String lastName = "";
            if (list.length != 1 && list.length >= 2) {
                lastName = list[1];
            }

            if (TextUtils.isEmpty(lastName)) {
                // The new name is the old Firebase name followed directly by the provider name,
                // e.g. "A" + "Ann" gives "AAnn", or just "Ann" when the Firebase name is "". A
                // null provider name is appended as the text "null".
                String nickname = firebaseDisplayName + displayName;
                LogUtil.d(TAG + "start updateDisplayName displayName:" + nickname);
                UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder()
                        .setDisplayName(nickname).build();

                // updateProfile runs asynchronously; its result is only logged, and the
                // surrounding catch sees only errors thrown while starting the request.
                firebaseUser.updateProfile(profileChangeRequest)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // User profile updated.
                                    LogUtil.d(TAG + "Success");
                                } else {
                                    Exception exception = task.getException();
                                    if (exception != null) {
                                        LogUtil.e(TAG + "_link_update_displayName_exception", exception);
                                    } else {
                                        LogUtil.e(TAG + "_link_update_displayName_exception:", new Throwable("link_update_displayName_exception"));
                                    }
                                }
                            }
                        });
            }
        } catch (Throwable e) {
            LogUtil.e(TAG + "_link_update_displayName_exception", e);
        }
    }

    /**
     * Parses the string into a Uri and sets it as the Firebase photo; as with the name, the
     * outcome is only logged, so callers get no signal when it fails.
     */
    private void updatePhotoUrl(FirebaseUser firebaseUser, String photoUrl) {

        try {
            UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder()
                    .setPhotoUri(Uri.parse(photoUrl)).build();
            LogUtil.d(TAG + "start updatePhotoUrl PhotoUrl:" + photoUrl);
            firebaseUser.updateProfile(profileChangeRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // User profile updated.
                        LogUtil.d(TAG + "Success");
                    } else {
                        Exception exception = task.getException();
                        if (exception != null) {
                            LogUtil.e(TAG + "_link_update_photo_exception", exception);
                        } else {
                            LogUtil.e(TAG + "_link_update_photo_exception:", new Throwable("link_update_photo_exception"));
                        }
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil.e(TAG + "_link_update_photo_exception", e);
        }
    }

    /**
     * Asks the server for user info using the current unix time. When the answer has ret 1 and a
     * content object, it decodes content.data and checks that its second "_^"-separated part holds
     * the same timestamp and status "1". If it does, the returned token is saved; if not, the exit
     * screen is shown. For Facebook links it also syncs the leaderboard profile. Every failure is
     * only logged.
     */
    private void userInfoByLink(final Activity activity, final String loginType, String token, final String nickName, final String headUrl) {
        long unixTime = TimeUtil.unixTime();
        final String projectId = FlowFirebaseAnalytics.getInstance().getProjectId();

        SdkApi.getInstance().getUserInfo(activity, token, loginType, projectId, unixTime, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int requestId, Call call, String errMsg) {
                LogUtil.printErrMsg(TAG + "-userInfoByLink", new Throwable(errMsg));
            }

            @Override
            public void onSuccess(int requestId, Call call, Response response, Object objectMsg) {
                // A null or empty body, a ret other than 1, or a missing content object each end
                // the handler early, leaving the stored token as it was.
                if (objectMsg == null) {
                    LogUtil.d(TAG + "userInfoByLink data is null");
                    return;
                }
                String data = String
                        .valueOf(objectMsg);
                if (TextUtils.isEmpty(data)) {
                    LogUtil.d(TAG + "userInfoByLink data is empty");
                    return;
                }
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int ret = dataObj.optInt("ret");
                    String msg = dataObj.optString("msg");
                    if (ret != 1) {
                        LogUtil.e(TAG + "userInfoByLink_fail", new Throwable(msg));
                        return;
                    }
                    JSONObject contentObj = dataObj.optJSONObject("content");
                    if (contentObj == null) {
                        LogUtil.d(TAG + "userInfoByLink content is null");
                        return;
                    }

                    String loginToken = contentObj.optString("token");
                    String quickLoginInfo = contentObj.optString("data");

                    String decodeValue = FmdszUtils.getFmdszUtils().decode(quickLoginInfo);
                    // The pattern splits on the literal two characters "_^". If there is no second
                    // part, indexing throws and the outer catch logs it, so neither branch at the
                    // end runs.
                    String[] loginJsonValue = decodeValue.split("_\\^");
                    // [1] 格式：时间戳,状态
                    String[] loginValues = loginJsonValue[1].split(",");

                    // This inner try stops synchronous errors in the leaderboard sync from
                    // skipping the token check that follows.
                    try {
                        final String updateSdkServiceUrl = SdkUrlApi.HTTP + FlowHwSdkManager.getInstance().getFlowAppApiRegion()
                                + SdkUrlApi.SDK_DOMAIN + "/proxygo/sdk/leaderboard/user";

                        // Only Facebook links sync the leaderboard: the friend list is fetched
                        // with the stored access token, and on resultCode 1 the name, photo,
                        // friend list and current score are sent to the leaderboard user endpoint.
                        if (loginType.equals("fb")) {
                            AccessToken accessToken = FlowFacebookModel.getInstance().getAccessToken();
                            FlowFacebookModel.getInstance().getFbFriendList(accessToken, new DalrerioSdkCallback() {
                                @Override
                                public void onFinished(int resultCode, JSONObject data) {
                                    if (resultCode == 1) {
                                        String lastName = "";
                                        // The last name is taken from the nickname only when it
                                        // starts with "FLOW!APP". A split limit of 2 keeps
                                        // everything after the first comma, e.g.
                                        // "FLOW!APP,Ann,Lee" gives "Ann,Lee".
                                        if (!TextUtils.isEmpty(nickName) && nickName.startsWith("FLOW!APP")) {
                                            String[] firebaseNameList = nickName.split(",", 2);
                                            lastName = firebaseNameList[1];
                                        }
                                        FlowLoginManager.getInstance().updateUserInfo(lastName, headUrl, data.optJSONArray("list"), updateSdkServiceUrl, projectId, FlowLeaderboardScore.getInstance().getScore());
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        LogUtil.printErrMsg(TAG + "-userInfoByLink", e);
                    }

                    // With unixTime 1000, the decoded part must read "1000,1" for the token to be
                    // saved under login_token; "999,1" or "1000,0" shows the exit screen instead.
                    if (loginValues[0].equals(unixTime + "") && loginValues[1].equals("1")) {
                        // 正常登录
                        SpUtil.getInstance().saveSp(activity, "login_token", "login_token", loginToken);
                    } else {
                        FlowLoginManager.getInstance().showExitFragment(activity);
                    }
                } catch (Throwable e) {
                    LogUtil.printErrMsg(TAG + "-userInfoByLink", e);
                }
            }
        });
    }


    /**
     * Builds a comma-separated list of the linked providers on the current Firebase user, matching
     * "facebook.com" to fb and "playgames.google.com" to gp. For example, both providers give
     * ",fb,gp", and dropping the first character leaves "fb,gp". With no user or no match, the
     * result is "".
     */
    public String getLinkedList() {
        StringBuilder idStr = new StringBuilder();
        FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();

        if (null != firebaseUser) {
            List<? extends UserInfo> providerDataList = firebaseUser.getProviderData();

            for (int i = 0; i < providerDataList.size(); i++) {
                UserInfo userInfo = providerDataList.get(i);
                LogUtil.d(TAG + "getLinkedList Provider DisplayName:" + userInfo.getDisplayName());
                LogUtil.d(TAG + "getLinkedList Provider Uid:" + userInfo.getUid());
                LogUtil.d(TAG + "getLinkedList Provider Email:" + userInfo.getEmail());
                LogUtil.d(TAG + "getLinkedList Provider PhotoUrl:" + userInfo.getPhotoUrl());
                LogUtil.d(TAG + "getLinkedList Provider EmailVerified:" + userInfo.isEmailVerified());
                LogUtil.d(TAG + "getLinkedList Provider ProviderId:" + userInfo.getProviderId());
                if (userInfo.getProviderId().contains("facebook.com")) {
                    idStr.append(",fb");
                }
                if (userInfo.getProviderId().contains("playgames.google.com")) {
                    idStr.append(",gp");
                }
            }
            if (!TextUtils.isEmpty(idStr)) {
                idStr = idStr.deleteCharAt(0);
            }
        }
        return idStr.toString();
    }

    /**
     * Takes the remote-config login types, or FlowLoginManager's login parameter when those are
     * empty, and drops "guest" entries. For example, "guest,fb,gp" gives "fb,gp", which is cached
     * in linkList. If both sources are empty it returns "fb" without caching, so later calls check
     * again.
     */
    public String getLinkList() {
        if (linkList.isEmpty()) {
            StringBuilder tempStr = new StringBuilder();
            StringBuilder loginParam = new StringBuilder(FlowFirebaseRemoteConfig.getInstance().getLoginTypes());
            if (TextUtils.isEmpty(loginParam.toString())) {
                loginParam = new StringBuilder(FlowLoginManager.getInstance().getLoginParam());
                if (TextUtils.isEmpty(loginParam.toString())) {
                    return new StringBuilder("fb").toString();
                } else {
                    String[] linkLists = loginParam.toString().split(",");
                    for (int i = 0; i < linkLists.length; i++) {
                        String linkListString = linkLists[i];
                        if (!linkListString.equals("guest")) {
                            tempStr.append(",").append(linkListString);
                        }
                    }
                }
            } else {
                String[] linkLists = loginParam.toString().split(",");
                for (int i = 0; i < linkLists.length; i++) {
                    String linkListString = linkLists[i];
                    if (!linkListString.equals("guest")) {
                        tempStr.append(",").append(linkListString);
                    }
                }
            }
            // Each kept entry was added with a leading comma, so removing the first character
            // leaves a plain list. A list that was only "guest" stays "" and is rebuilt next time.
            if (!TextUtils.isEmpty(tempStr)) {
                tempStr = tempStr.deleteCharAt(0);
            }
            linkList = tempStr.toString();
        }
        return linkList;
    }

    /**
     * Returns whatever callback linkAccount last stored, including one from a call that then
     * failed its login checks.
     */
    public DalrerioSdkCallback getCallback() {
        return callback;
    }

    /**
     * Reflects the flag from the last linkAccount call; the fields are overwritten before any
     * checks run.
     */
    public boolean isChange() {
        return isChange;
    }

    /**
     * Entry point for linking. The SDK must report a successful login and a Firebase user must
     * exist; otherwise the callback gets "Please login first". Only "fb" and "gp" start a flow;
     * each result arrives later through callback.
     */
    public void linkAccount(final Activity activity, String type, final boolean isChange, final DalrerioSdkCallback callback) {
        this.isChange = isChange;
        this.callback = callback;

        if (!FlowHwSdkManager.getInstance().isLoginSuccess()) {
            LogUtil.d(TAG + "linkAccount 尚未登录");
            callback.onFinished(0, MyCommon.failCallback("Please login first"));
            return;
        }

        FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
        if (firebaseUser == null) {
            LogUtil.d(TAG + "linkAccount FirebaseUser 为空");
            callback.onFinished(0, MyCommon.failCallback("Please login first"));
            return;
        }
        List<String> bindingList = new ArrayList<>();
        List<? extends UserInfo> providerDataList = firebaseUser.getProviderData();
        for (int i = 0; i < providerDataList.size(); i++) {
            UserInfo userInfo = providerDataList.get(i);
            String providerId = userInfo.getProviderId();

            LogUtil.d(TAG + "linkAccount Provider DisplayName:" + userInfo.getDisplayName());
            LogUtil.d(TAG + "linkAccount Provider Uid:" + userInfo.getUid());
            LogUtil.d(TAG + "linkAccount Provider Email:" + userInfo.getEmail());
            LogUtil.d(TAG + "linkAccount Provider PhotoUrl:" + userInfo.getPhotoUrl());
            LogUtil.d(TAG + "linkAccount Provider EmailVerified:" + userInfo.isEmailVerified());
            LogUtil.d(TAG + "linkAccount Provider ProviderId:" + providerId);

            // Any provider id containing "google" counts as gp here, which is broader than the
            // "playgames.google.com" match in linkFinish and getLinkedList.
            if (providerId.contains("google")) {
                bindingList.add("gp");
            } else if (providerId.contains("facebook")) {
                bindingList.add("fb");
            }
        }

        // A type that is already linked returns "no need to link" at once, without showing a login
        // prompt.
        if (bindingList.contains(type)) {
            callback.onFinished(0, MyCommon.failCallback("no need to link"));
            return;
        }

        switch (type) {
            case "fb":
                LogUtil.d(TAG + "linkAccount link facebook start");
                linkFbAccount(activity, isChange, callback);
                break;
            case "gp":
                LogUtil.d(TAG + "linkAccount link google start");
                linkGoogleAccount(activity, isChange, callback);
                break;
            // Any type other than "fb" or "gp" fails at once with a "no such link type" message.
            default:
                LogUtil.d(TAG + "linkAccount 绑定失败,没有该绑定类型,type:" + type);
                callback.onFinished(0, MyCommon.failCallback("linkAccount 绑定失败,没有该绑定类型"));
                break;
        }
    }

    /**
     * Returns true as soon as any provider id contains "google" or "facebook". It returns false
     * when there is no Firebase user, no matching provider, or any thrown error.
     */
    public boolean isBinding() {
        try {
            FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
            if (firebaseUser == null) {
                return false;
            }
            List<? extends UserInfo> providerDataList = firebaseUser.getProviderData();
            List<String> bindingList = new ArrayList<>();
            for (int i = 0; i < providerDataList.size(); i++) {
                UserInfo userInfo = providerDataList.get(i);
                String providerId = userInfo.getProviderId();
                LogUtil.d(TAG + "isBinding Provider DisplayName:" + userInfo.getDisplayName());
                LogUtil.d(TAG + "isBinding Provider Uid:" + userInfo.getUid());
                LogUtil.d(TAG + "isBinding Provider Email:" + userInfo.getEmail());
                LogUtil.d(TAG + "isBinding Provider PhotoUrl:" + userInfo.getPhotoUrl());
                LogUtil.d(TAG + "isBinding Provider EmailVerified:" + userInfo.isEmailVerified());
                LogUtil.d(TAG + "isBinding Provider ProviderId:" + providerId);

                if (providerId.contains("google")) {
                    return true;
                } else if (providerId.contains("facebook")) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
        }
        return false;
    }

    /**
     * type is passed directly to Firebase unlink as a provider id such as "facebook.com". The
     * listener is tied to the activity, and the result is only logged, so callers are not told
     * whether the unlink worked.
     */
    public void unLink(final Activity activity, String type) {
        FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseAuth().getCurrentUser();
        firebaseUser.unlink(type).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                if (task.isSuccessful()) {
                    LogUtil.d(TAG + "unLink Success");
                } else {
                    // 失败
                    LogUtil.d(TAG + "unLink fail");
                    Exception exception = task.getException();
                    LogUtil.d(TAG + "unLink fail exception:" + exception);
                }
            }
        });

    }
}
