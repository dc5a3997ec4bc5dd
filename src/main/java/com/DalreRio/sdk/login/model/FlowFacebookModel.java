/*
 * Wraps the Facebook SDK for login, account linking, friend-list lookup, link and image sharing,
 * Messenger invites and game requests, all through one shared singleton. init registers a single
 * LoginManager callback, and both fbLogin and fbLink start the same Facebook login. The isLink
 * flag then decides whether the result goes back raw to the link caller or into
 * firebaseAuthWithFb, which signs into Firebase and hands the user to facebookLogin. That method
 * builds the login JSON, stores uid and sid in preferences, sends analytics and asks
 * FlowLoginManager for user info. The host activity must pass results to onActivityResult for
 * login and onShareActivityResult for sharing dialogs, and init must run before a login starts;
 * otherwise no login callback is registered.
 */
package com.DalreRio.sdk.login.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Encrypt1;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.login.manager.FlowLoginManager;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.IntenetUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioFirebaseAuthCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkFbLoginCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.UserInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-flow state in instance fields, so a new login, link or share call overwrites what an
 * earlier call of the same kind left behind.
 */
public class FlowFacebookModel {
    private static final String TAG = "[FlowFacebookModel]";
    /**
     * Created eagerly at class load; getInstance always returns this one object, so every caller
     * shares the fields below.
     */
    private static FlowFacebookModel instance = new FlowFacebookModel();

    public static FlowFacebookModel getInstance() {
        return instance;
    }

    /**
     * Created in init, registered with the Facebook LoginManager, and fed by onActivityResult.
     */
    private CallbackManager callbackManager;//登录回调

    /**
     * Created lazily by the first share, Messenger or game-request call and then reused; each
     * dialog registers its own callback on this one manager.
     */
    private CallbackManager shareLinkCallbackManager;//分享的回调
    /**
     * Set by fbLogin; gets the failure or success of the normal login path, and is also passed on
     * to FlowLoginManager.getUserInfo.
     */
    private DalrerioLoginCallback loginCallback = null;
    /**
     * Set by fbLink; gets status 1 with the Facebook access token on success, or an exception on
     * cancel or error.
     */
    private DalrerioSdkFbLoginCallback fbLoginCallback = null;

    /**
     * Routing flag read by the shared LoginManager callback: true sends the result to
     * fbLoginCallback, false to the Firebase login path.
     */
    private boolean isLink = false;
    /**
     * Used by firebaseAuthWithFb and facebookLogin(FirebaseUser) for Firebase sign-in, preferences
     * and the AppID; set by init and replaced by fbLink, but not by fbLogin.
     */
    private Activity mActivity;

    private boolean isShare = false;

    /**
     * Null until getFbFriendList gets a non-empty friend response; after that it holds the user's
     * own Facebook id first, followed by the friend ids.
     */
    private JSONArray fbFriendList = null;

    /**
     * 初始化Facebook。
     *
     * @param activity 当前Activity
     */
    public void init(Activity activity) {
        mActivity = activity;
        // A second init call replaces the manager, so onActivityResult then feeds only the newest
        // registration.
        callbackManager = CallbackManager.Factory.create();
        try {
            // One callback serves both login and link; each branch clears isLink before reporting,
            // so the next login takes the normal path unless fbLink sets it again.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Profile.getCurrentProfile();

                            if (isLink) {
                                isLink = false;
                                // Linking stops here with the raw token; no Firebase sign-in
                                // happens, and the caller can pass the token to linkFacebook.
                                fbLoginCallback.onSuccess(1, loginResult.getAccessToken());
                            } else {
                                // The normal login continues into Firebase sign-in, and its final
                                // result arrives later through loginCallback.
                                FlowFacebookModel.this.firebaseAuthWithFb(loginResult.getAccessToken());
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isLink) {
                                isLink = false;
                                fbLoginCallback.onFail(new Exception("cancel login"));
                            } else {
                                if (null != loginCallback) {
                                    // Status 0 with the JSON built by MyCommon.failCallback is the
                                    // failure shape used throughout the login path.
                                    loginCallback.onLoginFinished(0, MyCommon.failCallback("login cancel"));
                                }
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            // Errors are logged on both paths before being routed.
                            LogUtil.e(TAG + "fb callback  err", e);
                            if (isLink) {
                                isLink = false;
                                fbLoginCallback.onFail(e);
                            } else {
                                if (null != loginCallback) {
                                    loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
                                }
                            }
                        }
                    });
        } catch (Throwable e) {
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, or the login callback registered
     * in init never fires; any throw here is swallowed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (this.callbackManager != null) {
                LogUtil.d(TAG + "Login onActivityResult Start");
                this.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Feeds results from the share, Messenger and game-request dialogs; unlike the login variant,
     * exceptions here reach the caller.
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {

        if (this.shareLinkCallbackManager != null) {
            LogUtil.d(TAG + "Share onActivityResult Start");
            this.shareLinkCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登出。
     */
    public void logout() {

        try {
            // Only the Facebook session is ended here; the login_uid and login_token preferences
            // written by facebookLogin are left as they are.
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
        }

    }


    /**
     * fb登录。
     */
    public void fbLogin(Activity activity, DalrerioLoginCallback loginCallback) {
        try {
            // A login marks the last flow as not a share, so isShare() reads false until a share
            // method runs.
            this.isShare = false;
            this.isLink = false;
            this.loginCallback = loginCallback;

            // An app parameter of exactly "1" adds the user_friends permission, which
            // getFbFriendList also requires; any other value asks only for public_profile and
            // email.
            if (!FlowHwSdkManager.getInstance().getFlowAppParamEntity().getFbUserFriendsParam().equals("1")) {
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
            }
        } catch (Throwable e) {
            LogUtil.e(TAG + "fbLogin err", e);
            // A failure to start the login is reported at once as status 0.
            loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
        }

    }


    /**
     * Starts the same Facebook login as fbLogin, but the result goes to fbCallback with the token
     * instead of signing into Firebase.
     */
    public void fbLink(final Activity activity, DalrerioSdkFbLoginCallback fbCallback) {

        try {
            this.isShare = false;
            // Must be set before logInWithReadPermissions, because the shared LoginManager
            // callback registered in init reads it to route the result. It stays true until
            // success, cancel or error arrives, or starting the login throws.
            this.isLink = true;
            this.fbLoginCallback = fbCallback;
            // Also replaces the activity that a later normal login uses for Firebase and
            // preferences.
            mActivity = activity;

            // Same permission rule as fbLogin, with the condition written the other way round.
            if (FlowHwSdkManager.getInstance().getFlowAppParamEntity().getFbUserFriendsParam().equals("1")) {
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email", "user_friends"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
            }


        } catch (Throwable e) {
            isLink = false;
            fbCallback.onFail(new Exception(e));
        }
    }


    /**
     * Forwards the token string to FlowFirebaseAuth.firebaseLink with type "3" and passes its
     * success or failure straight through to firebaseCallback.
     */
    public void linkFacebook(Activity activity, AccessToken token, DalrerioFirebaseAuthCallback firebaseCallback) {
        FlowFirebaseAuth.getInstance().firebaseLink(activity, "3", token.getToken(), new DalrerioFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser user) {
                firebaseCallback.onSuccess(user);
            }

            @Override
            public void onFail(Exception exception) {
                firebaseCallback.onFail(exception);
            }
        });
    }

    /**
     * Reached from the LoginManager callback on a non-link success. The friend fetch runs
     * asynchronously alongside the Firebase sign-in, with no order between them; its result is
     * discarded here but kept in fbFriendList.
     */
    public void firebaseAuthWithFb(AccessToken accessToken) {

        getFbFriendList(accessToken, new DalrerioSdkCallback() {
            @Override
            public void onFinished(int status, JSONObject msg) {
            }
        });
        LogUtil.d(TAG + "firebaseAuthWithFacebook Start");
        // Signs in with mActivity; success continues in facebookLogin(FirebaseUser), failure ends
        // the login.
        FlowFirebaseAuth.getInstance().firebaseAuthWithFb(mActivity, accessToken, new DalrerioFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser user) {
                facebookLogin(user);
            }

            @Override
            public void onFail(Exception exception) {
                // The failure is reported and logged only when a login callback is set.
                if (null != FlowFacebookModel.this.loginCallback) {
                    FlowFacebookModel.this.loginCallback.onLoginFinished(0, MyCommon.failCallback(exception.getMessage()));
                    LogUtil.e(TAG + "firebaseAuthWithFb", exception);
                }
            }
        });
    }

    /**
     * Turns a signed-in Firebase user into the login result: it derives the uid and sid, saves
     * them, normalises the display name and photo, sends analytics, and then reports to
     * loginCallback directly and through getUserInfo.
     */
    private void facebookLogin(FirebaseUser user) {
        String name = user.getDisplayName();
        user.getEmail();
        Uri photoUrl = user.getPhotoUrl();

        try {
            List<? extends UserInfo> ls = user.getProviderData();
            String photoUrlString = "";
            String facebook_uid = "";
            // Only a provider entry with id "facebook.com" supplies facebook_uid and the third
            // uid; with none it stays "", and with several the last one wins.
            for (int i = 0; i < ls.size(); i++) {
                UserInfo uf = ls.get(i);
                uf.getProviderId();
                LogUtil.d(TAG + "Provider DisplayName:" + uf.getDisplayName());

                LogUtil.d(TAG + "Provider Uid:" + uf.getUid());
                LogUtil.d(TAG + "Provider Email:" + uf.getEmail());
                LogUtil.d(TAG + "Provider PhotoUrl:" + uf.getPhotoUrl());
                LogUtil.d(TAG + "Provider EmailVerified:" + uf.isEmailVerified());
                LogUtil.d(TAG + "Provider ProviderId:" + uf.getProviderId());

                if (!uf.getProviderId().equals("firebase")) {
                    if (uf.getProviderId().equals("facebook.com")) {
                        LogUtil.d(TAG + " third_id:" + uf.getUid());
                        facebook_uid = uf.getUid();
                        FlowLoginManager.getInstance().setThirdUid(facebook_uid);
                    }
                }
            }

            String uid = user.getUid();


            // Adds the "f:" prefix after URL-encoding, so a uid "a/b" becomes "f:a%2Fb"; a uid
            // that already starts with "f:" is kept unchanged.
            if (!uid.startsWith("f:"))
                uid = "f:" + URLEncoder.encode(uid, "utf-8");

            // 会话标识：uid 与 AppID 编码后加 "x:" 前缀
            new Encrypt1();
            String token = uid + "&" + MyCommon.getAppID(mActivity);
            String sid = "x:" + FmdszUtils.getFmdszUtils().encode(token);

            JSONObject jo = new JSONObject();
            // ret 1 marks this path; the public overload below puts ret 2.
            jo.put("ret", 1);
            jo.put("msg", "success");
            jo.put("uid", uid);
            // This first value is replaced by the photo normalisation further down.
            jo.put("photoUrl",photoUrl);
            jo.put("sid", sid);
            // Both values are persisted, each under a file name and key of the same name.
            SpUtil.getInstance().saveSp(mActivity, "login_uid", "login_uid", uid);
            SpUtil.getInstance().saveSp(mActivity, "login_token", "login_token", sid);
            // The same prefixed uid goes to Firebase analytics and to FlowLoginManager.
            FlowFirebaseAnalytics.getInstance().setUserId(uid);

            FlowLoginManager.getInstance().setUid(uid);

            FirebaseUserMetadata metadata = user.getMetadata();
            // An empty or null name makes the Firebase display name the bare marker
            // "FLOW!APP@#fb,"; the local name is not changed, and a null name leaves displayName
            // out of jo, because org.json's put with a null value removes the key.
            if (TextUtils.isEmpty(name)) {
                FlowLoginManager.getInstance().updateFirebaseDisplayName(user, "FLOW!APP@#fb,");
            } else {
                if (null != name) {
                    if (name.contains("FLOW!APP@#")) {
                        // Whatever getDisplayFlowAppData returns is split on "|"; with three or
                        // more fields the third sets the API region, so "x|y|z" gives "z", while
                        // fewer fields leave the region unchanged.
                        String flowappData = FlowLoginManager.getInstance().getDisplayFlowAppData(name);
                        String[] flowAppFields = flowappData.split("\\|");
                        if (flowAppFields.length > 2) {
                            IntenetUtil.setApiRegion(flowAppFields[2]);
                        }
                        // The shown name is the text after the first comma. "FLOW!APP@#gp,Alice"
                        // gives "Alice", "FLOW!APP@#gp,Ann,Lee" gives "Ann,Lee", and a marked name
                        // with no comma gives "".
                        String res[] = name.split(",", 2);
                        if (res.length >= 2) {
                            name = res[1];
                        } else {
                            name = "";
                        }

                    } else {

                        // An unmarked name such as "Bob" is written back to Firebase as
                        // "FLOW!APP@#fb,Bob", while jo keeps "Bob".
                        String displayName = "FLOW!APP@#fb," + name;
                        FlowLoginManager.getInstance().updateFirebaseDisplayName(user, displayName);
                    }
                }
            }

            jo.put("displayName", name);

            // The photo becomes "" when it is null, empty or the text "null"; photoUrlString is
            // set only for a real URL and is what the analytics events receive.
            if (photoUrl == null) {
                jo.put("photoUrl", "");
            } else {
                if (TextUtils.isEmpty(photoUrl.toString()) || photoUrl.toString().equals("null")) {
                    jo.put("photoUrl", "");
                } else {
                    photoUrlString = photoUrl.toString();
                    jo.put("photoUrl", photoUrlString);
                }

            }

            if (metadata != null) {
                long creationTimestamp = metadata.getCreationTimestamp();
                // regtime is the Firebase creation time in epoch milliseconds.
                jo.put("regtime", creationTimestamp);

                // 账号创建三分钟内视为新注册
                if (System.currentTimeMillis() - creationTimestamp < 180000L) {
                    LogUtil.d(TAG + "upload sign up start");
                    // For example, an account created 120000 ms ago sends a sign-up event and then
                    // a login event, while one created 200000 ms ago sends only the login event.
                    AnalyticsUtils.getInstance().signUpEvent("fb", facebook_uid, creationTimestamp + "", photoUrlString, name, DeviceInfo.getDeviceLanguage());
                }
                // A login event is sent whenever metadata exists, including right after a sign-up
                // event.
                AnalyticsUtils.getInstance().loginEvent("fb",
                        facebook_uid,
                        name,
                        photoUrlString,
                        DeviceInfo.getDeviceLanguage(),
                        creationTimestamp + "");
            }

            // Without region mode the login JSON reaches the callback at once, and getUserInfo
            // receives the same callback afterwards; in region mode only the getUserInfo call is
            // made with it.
            if (loginCallback != null) {
                if (!FlowHwSdkManager.getInstance().isUseRegion()) {
                    loginCallback.onLoginFinished(1, jo);

                }
                TimeUtil.unixTime();
                // The copy is needed because uid is reassigned above and so cannot be captured by
                // the anonymous class.
                String finalUid = uid;
                FlowLoginManager.getInstance().getTokenId(user, new DalrerioSdkCallback() {
                    @Override
                    public void onFinished(int status, JSONObject msg) {
                        long unixTime = TimeUtil.unixTime();
                        // A status of 1 supplies the token from msg; any other status still calls
                        // getUserInfo, just with an empty token.
                        if (status == 1) {
                            String token = msg.optString("token");
                            FlowLoginManager.getInstance().getUserInfo(FlowFacebookModel.this.mActivity, unixTime, "3", FlowFirebaseAnalytics.getInstance().getProjectId(), token, finalUid, FlowFacebookModel.this.loginCallback);
                        } else {
                            FlowLoginManager.getInstance().getUserInfo(FlowFacebookModel.this.mActivity, unixTime, "3", FlowFirebaseAnalytics.getInstance().getProjectId(), "", finalUid, FlowFacebookModel.this.loginCallback);
                        }
                    }
                });
            }

        } catch (Throwable tx) {
            // Any throw during the build reports status 0 with the exception message.
            loginCallback.onLoginFinished(0, MyCommon.failCallback(tx.getMessage()));
            return;
        }

    }

    public static Uri getUri(Context mCtx, String filePath) {
        File file = new File(filePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
                LogUtil.printErrMsg(TAG + "getUri", e);
            }
        } else {
            return Uri.fromFile(file);
        }

        return null;
    }

    /**
     * Public variant for a caller that already holds a Firebase user. It uses the given activity,
     * puts ret 2 and the sid under "token", and takes facebook_uid from any non-firebase provider
     * without calling setThirdUid. It also adds country and api_region and reports status 2 before
     * calling getUserInfo.
     */
    public void facebookLogin(Activity activity, FirebaseUser user, DalrerioSdkCallback dalrerioSdkCallback) {
        String name = user.getDisplayName();
        user.getEmail();
        Uri photoUrl = user.getPhotoUrl();
        try {
            List<? extends UserInfo> ls = user.getProviderData();
            String photoUrlString = "";
            String facebook_uid = "";
            for (int i = 0; i < ls.size(); i++) {
                UserInfo uf = ls.get(i);
                uf.getProviderId();
                LogUtil.d(TAG + "facebookLogin " + "Provider DisplayName:" + uf.getDisplayName());

                LogUtil.d(TAG + "facebookLogin " + "Provider Uid:" + uf.getUid());
                LogUtil.d(TAG + "facebookLogin " + "Provider Email:" + uf.getEmail());
                LogUtil.d(TAG + "facebookLogin " + "Provider PhotoUrl:" + uf.getPhotoUrl());
                LogUtil.d(TAG + "facebookLogin " + "Provider EmailVerified:" + uf.isEmailVerified());
                LogUtil.d(TAG + "facebookLogin " + "Provider ProviderId:" + uf.getProviderId());

                // Unlike the private version, any provider other than "firebase" counts here, so
                // with several such providers the last one wins.
                if (!uf.getProviderId().equals("firebase")) {
                    LogUtil.d(TAG + " third_id:" + uf.getUid());
                    facebook_uid = uf.getUid();
                }
            }
            String uid = user.getUid();


            // Same "f:" prefix and URL-encoding rule as the private version.
            if (!uid.startsWith("f:"))
                uid = "f:" + URLEncoder.encode(uid, "utf-8");

            // 会话标识：uid 与 AppID 编码后加 "x:" 前缀
            new Encrypt1();
            String token = uid + "&" + MyCommon.getAppID(activity);
            String sid = "x:" + FmdszUtils.getFmdszUtils().encode(token);

            JSONObject jo = new JSONObject();
            // ret 2 and the "token" key are what set this result apart from the private login's
            // ret 1 and "sid".
            jo.put("ret", 2);
            jo.put("msg", "success");
            jo.put("uid", uid);
            jo.put("photoUrl",photoUrl);
            jo.put("token", sid);
            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", uid);
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", sid);
            FlowFirebaseAnalytics.getInstance().setUserId(uid);
            FlowLoginManager.getInstance().setUid(uid);

            FirebaseUserMetadata metadata = user.getMetadata();
            // Same display-name marker rule as the private version: an empty name stores the bare
            // marker in Firebase.
            if (TextUtils.isEmpty(name)) {
                String displayName = "FLOW!APP@#fb,";
                FlowLoginManager.getInstance().updateFirebaseDisplayName(user, displayName);
            } else {
                if (null != name) {
                    // A marked name can set the API region from the third "|" field, and the text
                    // after the first comma becomes the shown name.
                    if (name.contains("FLOW!APP@#")) {
                        String flowAppData = FlowLoginManager.getInstance().getDisplayFlowAppData(name);
                        String[] flowAppFields = flowAppData.split("\\|");
                        if (flowAppFields.length > 2) {
                            IntenetUtil.setApiRegion(flowAppFields[2]);
                        }
                        String[] split = name.split(",", 2);
                        if (split.length >= 2) {
                            name = split[1];
                        } else {
                            name = "";
                        }

                    } else {

                        // An unmarked name is written back to Firebase with the fb marker, while
                        // jo keeps the plain name.
                        String displayName = "FLOW!APP@#fb," + name;
                        FlowLoginManager.getInstance().updateFirebaseDisplayName(user, displayName);
                    }
                }

            }
            jo.put("displayName", name);

            // The photo is normalised the same way: null, empty or "null" becomes "".
            if (photoUrl == null) {
                jo.put("photoUrl", "");
            } else {
                if (TextUtils.isEmpty(photoUrl.toString()) || photoUrl.toString().equals("null")) {
                    jo.put("photoUrl", "");
                } else {
                    photoUrlString = photoUrl.toString();
                    jo.put("photoUrl", photoUrlString);
                }

            }

            // The sign-up and login analytics follow the same three-minute rule as the private
            // version.
            if (metadata != null) {
                long creationTimestamp = metadata.getCreationTimestamp();
                jo.put("regtime", creationTimestamp);

                // 账号创建三分钟内视为新注册
                if (System.currentTimeMillis() - creationTimestamp < 180000L) {
                    LogUtil.d(TAG + "upload sign up start");
                    AnalyticsUtils.getInstance().signUpEvent("fb", facebook_uid, creationTimestamp + "", photoUrlString, name, DeviceInfo.getDeviceLanguage());
                }
                AnalyticsUtils.getInstance().loginEvent("fb",
                        facebook_uid,
                        name,
                        photoUrlString,
                        DeviceInfo.getDeviceLanguage(),
                        creationTimestamp + "");
            }

            if (dalrerioSdkCallback != null) {
                // Country and api_region are read after the marker handling above, so a region
                // taken from the display name is already applied.
                jo.put("country", FlowLoginManager.getInstance().getCountry());
                jo.put("api_region", IntenetUtil.getApiRegion());
                // The caller receives status 2 at once; getUserInfo later receives the same
                // callback.
                dalrerioSdkCallback.onFinished(2, jo);

                TimeUtil.unixTime();
                String finalUid = uid;
                // The token lookup works the same way: status 1 passes msg's token to getUserInfo,
                // and any other status passes "".
                FlowLoginManager.getInstance().getTokenId(user, new DalrerioSdkCallback() {
                    @Override
                    public void onFinished(int status, JSONObject msg) {
                        long unixTime = TimeUtil.unixTime();
                        if (status == 1) {
                            String token = msg.optString("token");
                            FlowLoginManager.getInstance().getUserInfo(activity, unixTime, "3", FlowFirebaseAnalytics.getInstance().getProjectId(), token, finalUid, dalrerioSdkCallback);
                        } else {
                            FlowLoginManager.getInstance().getUserInfo(activity, unixTime, "3", FlowFirebaseAnalytics.getInstance().getProjectId(), "", finalUid, dalrerioSdkCallback);
                        }
                    }
                });

            }

        } catch (
                Throwable tx) {
            // Any throw reports status 0 with the exception message.
            dalrerioSdkCallback.onFinished(0, MyCommon.failCallback(tx.getMessage()));
            return;
        }

    }


    /**
     * Reports status 0 with null for a missing token, a friends parameter other than "1", a null
     * or empty response, or a parse failure; on success it reports status 1 with {"list": [...]}
     * and also stores the array in fbFriendList.
     */
    public void getFbFriendList(AccessToken accessToken, DalrerioSdkCallback dalrerioSdkCallback) {
        if (null == accessToken) {
            dalrerioSdkCallback.onFinished(0, null);
            return;
        }
        if (!FlowHwSdkManager.getInstance().getFlowAppParamEntity().getFbUserFriendsParam().equals("1")) {
            dalrerioSdkCallback.onFinished(0, null);
            return;
        }
        LogUtil.d(TAG + "getFbFriendList start");
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                        LogUtil.d(TAG + "testRequest getFbFriendList jsonArray:" + jsonArray);
                        if (null != jsonArray) {
                            if (jsonArray.length() <= 0) {
                                dalrerioSdkCallback.onFinished(0, null);

                                return;
                            } else {
                                try {
                                    // The stored list is replaced only once a non-empty response
                                    // arrives; empty or failed responses leave the earlier list in
                                    // place.
                                    fbFriendList = new JSONArray();
                                    String fbUid = accessToken.getUserId();
                                    // Own id first, then each friend id: self "10" with friends
                                    // "11" and "12" gives ["10","11","12"]; entries without an id
                                    // are skipped.
                                    fbFriendList.put(fbUid);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                                        if (null != jsonObj) {
                                            String id = jsonObj.optString("id");
                                            if (!TextUtils.isEmpty(id)) {
                                                fbFriendList.put(id);
                                            }
                                        }
                                    }
                                    JSONObject jsonObject = new JSONObject().put("list", fbFriendList);
                                    dalrerioSdkCallback.onFinished(1, jsonObject);
                                    return;
                                } catch (Throwable e) {
                                    LogUtil.e(TAG + "getFbFriendList onCompleted err", e);
                                }
                            }
                        }
                        // Reached for a null response or after a parse failure.
                        dalrerioSdkCallback.onFinished(0, null);

                    }
                });
        // facebook发送请求
        Bundle params = new Bundle();
        // At most 50 friends per page are requested, and only this first response page is read.
        params.putString("limit", "50");
        params.putString("fields", "id,name,picture,link,email");
        request.setParameters(params);
        // The request runs asynchronously, so the callback fires after this method has returned.
        request.executeAsync();
    }

    /**
     * Fetches id, name and link for the current token and only logs the response; without a
     * current token nothing is sent.
     */
    public void getFbUserInfo() {
        // 发送请求
        AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (null == accessToken) {
            return;
        }
        com.facebook.AccessToken.getCurrentAccessToken().getPermissions();

        Profile.getCurrentProfile();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                LogUtil.d(TAG + "getUserInfo:" + response.toString());
            }
        });

        // facebook发送请求


        Bundle params = new Bundle();
        params.putString("fields", "id,name,link");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * 分享图片
     *
     * @param activity 上下文
     */

    public void shareImage(Activity activity, JSONArray urlArray) {
        // isShare is set before the empty check, so even an empty or null array marks the last
        // flow as a share.
        isShare = true;
        if (null == urlArray || urlArray.length() <= 0) {
            return;
        }
        ShareMediaContent.Builder builder = null;
        builder = new ShareMediaContent.Builder();
        // Each entry is read as an object with an "img_url" field; entries with an empty URL add
        // no photo.
        for (int i = 0; i < urlArray.length(); i++) {
            JSONObject jsonObject = urlArray.optJSONObject(i);
            String url = jsonObject.optString("img_url");
            if (!TextUtils.isEmpty(url)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setImageUrl(Uri.parse(url)).setCaption("testCaption").build();
                builder.addMedium(photo);
            }

        }

        ShareMediaContent content = builder.build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // The manager is shared with fbMessenger and invitationFriends, so onShareActivityResult
        // serves all three.
        if (shareLinkCallbackManager == null) {
            shareLinkCallbackManager = CallbackManager.Factory.create();
        }
        // This callback only logs the outcome; the caller of shareImage gets no result.
        shareDialog.registerCallback(shareLinkCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // 分享成功
                LogUtil.d(TAG + "shareLink onSuccess");
            }

            @Override
            public void onCancel() {
                // 分享被取消
                LogUtil.d(TAG + "shareLink onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                // 分享失败
                LogUtil.e(TAG + "shareLink onError", error);
            }
        });
        // AUTOMATIC lets the SDK choose how to show the dialog; if it cannot show the content,
        // nothing is shown and nothing is reported.
        if (shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }


    /**
     * 图形分享及消息
     *
     * @param activity      上下文
     * @param shareDescrip  分享的描述
     * @param linkUrl       分享的链接
     * @param callback 结果回调
     */
    public void fbMessenger(final Activity activity, String shareDescrip, String linkUrl, final DalrerioSdkCallback callback) {
        // Marks the last flow as a share before the content is built.
        isShare = true;
        ShareLinkContent content = null;
        // A throw from building or showing the dialog is logged and reported to callback.
        try {
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(linkUrl))
                    //添加描述用于表明分享的意图
                    .setContentDescription(
                            shareDescrip)
                    .build();

            final MessageDialog messageDialog = new MessageDialog(activity);
            if (shareLinkCallbackManager == null) {
                shareLinkCallbackManager = CallbackManager.Factory.create();
            }
            // Success records an "fb" invite event and reports status 1 with ret 1; cancel and
            // error report status 0 with "invite cancel" or "invite err".
            messageDialog.registerCallback(shareLinkCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    //分享成功
                    FlowAnalytics.getInstance().inviteEvent("fb");
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("ret", 1);
                        jo.put("msg", "success");
                        callback.onFinished(1, jo);
                    } catch (Throwable ex) {

                    }

                }

                @Override
                public void onCancel() {
                    LogUtil.d(TAG + "fbMessenger onCancel");
                    callback.onFinished(0, MyCommon.failCallback("invite cancel"));
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtil.e(TAG + "fbMessenger onError e", error);
                    callback.onFinished(0, MyCommon.failCallback("invite err"));
                }
            });

            // If the Messenger dialog cannot show the content, a toast asks the user to open or
            // install Messenger and the callback gets status 0 at once.
            if (messageDialog.canShow(content)) {
                messageDialog.show(content);
            } else {
                Throwable err = new Throwable("请先打开Messenger应用程序，或者Messenger安装。");
                LogUtil.e("fbMessenger err", err);
                Toast.makeText(activity, "Please open Messenger app first, or have Messenger installed.", Toast.LENGTH_SHORT).show();
                callback.onFinished(0, MyCommon.failCallback("请安装Messenger应用或者把Messenger更新到最新版本"));
            }
        } catch (Throwable e) {
            LogUtil.e(TAG + "fbMessenger err", "catch crash err", e);
            callback.onFinished(0, MyCommon.failCallback("invite err"));
        }
    }

    /**
     * Returns the last list stored by getFbFriendList, or null if no non-empty fetch has happened.
     */
    public JSONArray getFbFriendList() {
        return fbFriendList;
    }

    /**
     * Reads the SDK's current token each time rather than a stored copy.
     */
    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * True after shareImage, fbMessenger or invitationFriends; false after fbLogin or fbLink
     * starts.
     */
    public boolean isShare() {
        return this.isShare;
    }

    /**
     * 发起邀请朋友游戏（使用对话框UI）
     */
    public void invitationFriends(Activity activity) {
        // Shares the lazily created share callback manager, so its result also arrives through
        // onShareActivityResult.
        isShare = true;
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        if (shareLinkCallbackManager == null) {
            shareLinkCallbackManager = CallbackManager.Factory.create();
        }
        // All three outcomes are only logged; nothing is reported back to the caller.
        gameRequestDialog.registerCallback(shareLinkCallbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        // Request sent successfully
                        LogUtil.d(TAG + "invitationFriends onSuccess");
                    }

                    public void onCancel() {
                        // Request canceled
                        LogUtil.d(TAG + "invitationFriends onCancel");
                    }

                    public void onError(FacebookException error) {
                        // Error doing request
                        LogUtil.e(TAG + "invitationFriends onError", new Exception(error));
                    }
                });

        // The request is built with an empty message and no recipients set here.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("")
                .build();

        // Unlike the other dialogs, this one is shown without a canShow check.
        gameRequestDialog.show(content);
    }

}
