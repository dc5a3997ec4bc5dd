/*
 * Drives Google Play Games sign-in and turns the resulting account into a Firebase user that the
 * SDK reports as a logged-in session. login and loginGoogle first try a silent sign-in and fall
 * back to the interactive sign-in intent, whose result must come back through onActivityResult
 * under request code 1100 or 1101. The 1100 path either links the account to Firebase or
 * authenticates with Play Games, then googleLogin(FirebaseUser) builds the session JSON, saves uid
 * and token, sends analytics and requests user info, while the 1101 path only hands the account to
 * the gp callback. init must run first, because it builds the shared client and stores the
 * activity used for listeners, popups and preferences. Callbacks and the isLogin flag live in
 * fields, so a later call replaces the pending ones of an earlier call.
 */
package com.DalreRio.sdk.login.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.Encrypt1;
import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.FmdszUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.login.manager.FlowLoginManager;
import com.DalreRio.sdk.login.manager.SwitchAccountManager;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.IntenetUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioFirebaseAuthCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkGpLoginCallback;
import com.DalreRio.sdk.ui.UIManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.UserInfo;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Single shared object whose fields carry the client, activity, callbacks and mode from the start
 * of a sign-in to its asynchronous result.
 */
public class GoogleLoginModel {
	private static final String TAG = "[GoogleLoginModel]";
	/**
	 * Created eagerly when the class loads, so getInstance returns this same object on every call.
	 */
	private static GoogleLoginModel instance = new GoogleLoginModel();
	/**
	 * Stays null until init succeeds; login and loginGoogle use it without a null check, while
	 * logout checks first.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Set by init, not by login; it scopes the completion listeners, hosts the Games popups and is
	 * the context of googleLogin(FirebaseUser).
	 */
	private Activity mActivity;

	/**
	 * Set by login and read later by the sign-in result handler, the link and Play Games failure
	 * paths, and googleLogin(FirebaseUser).
	 */
	private DalrerioLoginCallback loginCallback = null;
	/**
	 * Set by loginGoogle and read only by handleLinkResult.
	 */
	private DalrerioSdkGpLoginCallback gpLoginCallback = null;

	/**
	 * Used to request a server auth code, which the link and Play Games steps later send to
	 * Firebase.
	 */
	private String webClientId;
	/**
	 * Request code of the login flow; onActivityResult sends results carrying it to
	 * handleSignInResult.
	 */
	private int RC_SIGN_IN = 1100;

	/**
	 * Request code of the link-only flow, routed to handleLinkResult; it must stay different from
	 * RC_SIGN_IN, otherwise both branches of onActivityResult would handle the same result.
	 */
	private int RC_GP_LINK = 1101;

	/**
	 * Chosen by each login call: false makes a successful sign-in link to Firebase first, true
	 * authenticates directly with Play Games.
	 */
	private boolean isLogin = false;

	/**
         * 实例化google manager
         *
         * @return 单例
         */
	public static GoogleLoginModel getInstance() {
		return instance;
	}

	/**
         * 初始化google key
         *
         * @param acti
         */
	public void init(Activity acti) {
		// Any failure here, such as a missing resource, is only logged and leaves the client
		// unset, so a later login call cannot proceed.
		try {
			// The resource name is first resolved to an id through UIManager, and that id is then
			// read as text from the activity.
			webClientId = acti.getString(UIManager.getString(acti, "flow_google_web_client_id"));
			LogUtil.d(TAG + "google_client_secret:" + webClientId);
			this.mActivity = acti;
			// Configure sign-in for Play Games and request a server auth code.
			GoogleSignInOptions gso =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
					.requestServerAuthCode(webClientId)
					.build();

			// Build a GoogleSignInClient with the options specified by gso.
			mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
		} catch (Throwable e) {
			LogUtil.e(TAG + "init", e);
		}
	}

	//google登录按鈕
	public void login(Activity activity, boolean islogin, DalrerioLoginCallback loginCallback) {
		// Both fields are stored before the asynchronous call, because the result handlers read
		// them when the task completes.
		this.loginCallback = loginCallback;
		this.isLogin = islogin;
		// Silent sign-in reuses an earlier grant without showing UI; on success the account goes
		// straight to handleSignInResult, otherwise the interactive intent is started below.
		mGoogleSignInClient.silentSignIn()
		    .addOnCompleteListener(mActivity, (task) -> {
			    if (task.isSuccessful()) {
				    LogUtil.d("Google login Success");
				    handleSignInResult(task);
				} else {
				    LogUtil.d("Google login Fail:" + task.getException().getMessage());
				    try {
						Intent signInIntent = mGoogleSignInClient.getSignInIntent();
					    // The intent is started from the passed activity, so that activity has to
					    // forward its onActivityResult here for RC_SIGN_IN to be handled.
					    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
					} catch (Throwable e) {
				    	LogUtil.e(TAG + "login", e);
					}
				}
			});

	}


	//google登录按鈕
	public void loginGoogle(Activity activity, DalrerioSdkGpLoginCallback loginCallback) {
		// Same silent-then-interactive pattern as login, but the account is handed to
		// gpLoginCallback and no Firebase step follows.
		this.gpLoginCallback = loginCallback;
		mGoogleSignInClient.silentSignIn()
		    .addOnCompleteListener(mActivity, (task) -> {
			    if (task.isSuccessful()) {
				    LogUtil.d("Google login Success");
				    handleLinkResult(task);
				} else {
				    LogUtil.d("Google login Fail:" + task.getException().getMessage());
				    try {
						Intent signInIntent = mGoogleSignInClient.getSignInIntent();
					    activity.startActivityForResult(signInIntent, RC_GP_LINK);
					} catch (Throwable e) {
				    	LogUtil.e(TAG + "login", e);
					}
				}
			});

	}

	/***
         * 谷歌登出
         */
	public void logout() {
		try {
			if (mGoogleSignInClient != null) {
				// Only the Google client is signed out; the uid and token that googleLogin saved
				// in preferences are not cleared by this method.
				mGoogleSignInClient.signOut();
			}
		} catch (Throwable e) {
			LogUtil.e(TAG + "google_logout", e);
		}
	}

	/**
         * 关联google
         *
         * @param acti
         * @param acct
         * @param callback
         */
	public void linkGoogle(Activity acti, GoogleSignInAccount acct,
	                       DalrerioFirebaseAuthCallback callback) {
		// A server auth code is present because init requested one with webClientId.
		String authCode = acct.getServerAuthCode();
		// The anonymous callback forwards success and failure unchanged to the caller's callback.
		FlowFirebaseAuth.getInstance().firebaseLink(acti, "2", authCode,
		                                            new DalrerioFirebaseAuthCallback() {
			@Override
			public void onSuccess(FirebaseUser currentUser) {
				callback.onSuccess(currentUser);
			}

			@Override
			public void onFail(Exception e) {
				callback.onFail(e);
			}
		});
	}

	/**
         * google登录回调
         * <p>
         * TODO 该方法需要在activity中调用
         *
         * @param requestCode
         * @param resultCode
         * @param data
         */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two request codes are checked in separate ifs, other codes are ignored, and any
		// exception raised while reading the result is logged rather than thrown.
		try {
			if (requestCode == RC_SIGN_IN) {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(task);
			}

			if (requestCode == RC_GP_LINK) {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleLinkResult(task);
			}
		} catch (Throwable e) {
			LogUtil.e(TAG + "onActivityResult", e);
		}
	}

	/**
	 * Receives a finished task either from silent sign-in or from the intent result in
	 * onActivityResult.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		JSONObject returnJson = new JSONObject();
		try {

			// getResult(ApiException.class) rethrows a failed task's error, so an unsuccessful
			// sign-in ends up in the catch block below.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			if (account != null) {
				// Play Games popups are attached to the decor view of mActivity, the activity
				// passed to init.
				Games.getGamesClient(mActivity, account)
				    .setViewForPopups(mActivity.getWindow().getDecorView());
				String displayName = account.getDisplayName();
				String givenName = account.getGivenName();
				String familyName = account.getFamilyName();
				String email = account.getEmail();
				String id = account.getId();
				String idToken = account.getServerAuthCode();
				String idToken2 = account.getIdToken();

				String token;
				if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(displayName)) {
					token = displayName + "(" + id + ")";
				}

				// In link mode the method returns after starting firebaseLinkGoogle; that step may
				// itself fall back to firebaseAuthWithPlayGames during an account switch.
				if (isLogin == false) {
					firebaseLinkGoogle(account);
					return;
				}

				firebaseAuthWithPlayGames(account);
			} else {
				LogUtil.e("\u8c37\u6b4c\u767b\u5f55\u5931\u8d25", new Throwable("account\u8fd4\u56de\u4e3anull"));
				loginCallback.onLoginFinished(0, returnJson);
			}

		} catch (Throwable t) {
			// Messages containing 12501 become the "flow_os_sign_in_cancel" text, those containing
			// 12500 or 12502 become "flow_os_sign_in_fail", and any other message passes through
			// as it is; the callback then gets code 0 with MyCommon.failCallback. For example, a
			// message containing "12501" reaches the caller as the cancel text.
			if (loginCallback != null) {
				String msg = t.getMessage();
				if (msg != null) {
					if (msg.contains("12501")) {
						msg = UIManager.getText("flow_os_sign_in_cancel");
					} else if (msg.contains("12500")) {
						msg = UIManager.getText("flow_os_sign_in_fail");
					} else if (msg.contains("12502")) {
						msg = UIManager.getText("flow_os_sign_in_fail");
					}
				}
				loginCallback.onLoginFinished(0, MyCommon.failCallback(msg));
			}
			LogUtil.e(TAG + "handleSignInResult", t);
		}
	}

	/**
	 * Link-only counterpart of handleSignInResult: success reports code 1 with the raw account and
	 * makes no Firebase call.
	 */
	private void handleLinkResult(Task<GoogleSignInAccount> completedTask) {
		try {

			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			if (account != null) {
				Games.getGamesClient(mActivity, account)
				    .setViewForPopups(mActivity.getWindow().getDecorView());
				String displayName = account.getDisplayName();
				String givenName = account.getGivenName();
				String familyName = account.getFamilyName();
				String email = account.getEmail();
				String id = account.getId();
				String idToken = account.getServerAuthCode();
				String idToken2 = account.getIdToken();

				String token;
				if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(displayName)) {
					token = displayName + "(" + id + ")";
				}
				gpLoginCallback.onSuccess(1, account);

			} else {
				LogUtil.e("\u8c37\u6b4c\u767b\u5f55\u5931\u8d25", new Throwable("account\u8fd4\u56de\u4e3anull"));
				// The task's own exception is passed through.
				gpLoginCallback.onFail(completedTask.getException());
			}

		} catch (Throwable t) {
			if (gpLoginCallback != null) {
				String msg = t.getMessage();
				if (msg != null) {
					if (msg.contains("12501")) {
						msg = UIManager.getText("flow_os_sign_in_cancel");
					} else if (msg.contains("12500")) {
						msg = UIManager.getText("flow_os_sign_in_fail");
					} else if (msg.contains("12502")) {
						msg = UIManager.getText("flow_os_sign_in_fail");
					}
				}

				// The original throwable is kept as the cause, so the caller gets the mapped text
				// and the underlying error.
				gpLoginCallback.onFail(new Exception(msg, t));
			}
			LogUtil.e(TAG + "handleSignInResult", t);
		}
	}

	/**
	 * Links the signed-in Google account to Firebase using mActivity and the account's server auth
	 * code; it runs on the isLogin false path.
	 */
	public void firebaseLinkGoogle(GoogleSignInAccount acct) {

		FlowFirebaseAuth.getInstance().firebaseLink(mActivity, "2", acct.getServerAuthCode(),
		                                            new DalrerioFirebaseAuthCallback() {
			@Override
			public void onSuccess(FirebaseUser currentUser) {
				LogUtil.d(TAG + "firebaseLinkGoogle FirebaseUser uid:" + currentUser.getUid());
				LogUtil.d(TAG + "firebaseLinkGoogle FirebaseUser DisplayName:" + currentUser.getDisplayName());

				for (UserInfo ui : currentUser.getProviderData()) {
					LogUtil.d(TAG + "firebaseLinkGoogle FirebaseUser ProviderId:" + ui.getProviderId());
				}
				// The linked user is logged in and reported through the stored loginCallback.
				googleLogin(currentUser);
			}

			@Override
			public void onFail(Exception e) {
				LogUtil.d(TAG + "firebaseLinkGoogle onFail exception:" + e.toString());
				// A failed link falls back to a full Play Games sign-in only while an account
				// switch is in progress. Otherwise the failure goes to the login callback.
				if (SwitchAccountManager.getInstance().isChange()) {
					firebaseAuthWithPlayGames(acct);
				} else if (loginCallback != null) {
					loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
				}
			}
		});

	}

	/**
	 * Authenticates Firebase directly with the Play Games account; success continues into
	 * googleLogin(FirebaseUser), and failure reports code 0 to loginCallback when one is set.
	 */
	private void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
		LogUtil.d(TAG + "firebaseAuthWithPlayGames:" + acct.getId());

		FlowFirebaseAuth.getInstance().firebaseAuthWithPlayGames(mActivity, acct,
		                                                         new DalrerioFirebaseAuthCallback() {
			@Override
			public void onSuccess(FirebaseUser currentUser) {
				googleLogin(currentUser);
			}

			@Override
			public void onFail(Exception e) {
				if (loginCallback != null) {
					loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
				}
			}
		});
	}

	/**
	 * Variant of the session builder that takes its activity and callback as arguments; it reports
	 * ret 2 with the token under "token", whereas googleLogin(FirebaseUser) reports ret 1 with it
	 * under "sid".
	 */
	public void googleLogin(Activity activity, FirebaseUser user, DalrerioSdkCallback callback) {
		String name = user.getDisplayName();

		String email = user.getEmail();
		Uri photo = user.getPhotoUrl();
		String idToken;

		try {
			List<? extends UserInfo> userProvider = user.getProviderData();

			String photoString = "";
			String third_id = "";
			// third_id ends up as the uid of the last provider entry whose id is not "firebase",
			// and stays "" if there is none; for example, the providers [firebase,
			// playgames.google.com] give the Play Games uid.
			for (int i = 0; i < userProvider.size(); i++) {

				UserInfo providerInFo = userProvider.get(i);
				String providerId = providerInFo.getProviderId();
				LogUtil.d(TAG + "Provider DisplayName:" + providerInFo.getDisplayName());
				LogUtil.d(TAG + "Provider Uid:" + providerInFo.getUid());
				LogUtil.d(TAG + "Provider Email:" + providerInFo.getEmail());
				LogUtil.d(TAG + "Provider PhotoUrl:" + providerInFo.getPhotoUrl());
				LogUtil.d(TAG + "Provider EmailVerified:" + providerInFo.isEmailVerified());
				LogUtil.d(TAG + "Provider ProviderId:" + providerInFo.getProviderId());

				if (!providerInFo.getProviderId().equals("firebase")) {
					LogUtil.d(TAG + "third_id:" + providerInFo.getUid());
					third_id = providerInFo.getUid();

				}


			}

			// Uids without the "f:" prefix are URL-encoded and prefixed, so "abc/def" becomes
			// "f:abc%2Fdef"; an uid that already has the prefix is kept, so it is never prefixed
			// twice.
			String uid = user.getUid();
			if (!uid.startsWith("f:")) {
				uid = "f:" + URLEncoder.encode(uid, "utf-8");
			}

			Encrypt1 encrypt1 = new Encrypt1();

			// The token is "x:" followed by the encoding of "uid&appId", so it depends only on the
			// uid and the app id.
			idToken = "x:" + FmdszUtils.getFmdszUtils().encode(
				uid + "&" + MyCommon.getAppID(activity));
			LogUtil.d(TAG + "Firebase Token generated");
			// 登入成功

			JSONObject returnJSONObject = new JSONObject();
			returnJSONObject.put("ret", 2);
			returnJSONObject.put("msg", "success");
			returnJSONObject.put("uid", uid);
			// This Uri value is temporary; the photo block below always overwrites "photoUrl" with
			// a string or "".
			returnJSONObject.put("photoUrl", photo);
			returnJSONObject.put("token", idToken);

			// uid and token are saved to preferences before any callback runs, so they are stored
			// even when no callback is given.
			SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", uid);
			SpUtil.getInstance().saveSp(activity, "login_token", "login_token", idToken);

			FlowFirebaseAnalytics.getInstance().setUserId(uid);
			FlowLoginManager.getInstance().setUid(uid);

			// An empty or null name is written back to Firebase as the bare "FLOW!APP@#gp,"
			// marker, and an unmarked name is written back with that prefix while the local name
			// stays as it is. An already marked name supplies the API region and is cut down to
			// the text after the first comma.
			if (TextUtils.isEmpty(name)) {
				String user_name = "FLOW!APP@#gp,";
				FlowLoginManager.getInstance().updateFirebaseDisplayName(user, user_name);
			} else if (name != null) {
				if (!name.contains("FLOW!APP@#")) {
					String user_name = "FLOW!APP@#gp," + name;
					FlowLoginManager.getInstance().updateFirebaseDisplayName(user, user_name);
				} else {
					String displayFlowAppData = FlowLoginManager.getInstance().getDisplayFlowAppData(
						name);
					// For example, if getDisplayFlowAppData returns "a|b|eu", there are three
					// fields and the region becomes "eu"; with two fields or fewer the region is
					// left unchanged.
					String[] flowAppFields = displayFlowAppData.split("\\|");
					if (flowAppFields.length > 2) {
						IntenetUtil.setApiRegion(flowAppFields[2]);
					}
					// Example: "FLOW!APP@#gp,Alice" gives "Alice". "FLOW!APP@#gp," gives an empty
					// second field, so the name is "". A comma inside the name is kept.
					String[] split = name.split(",", 2);
					if (split.length >= 2) {
						name = split[1];
					} else {
						name = "";
					}
				}
			}

			returnJSONObject.put("displayName", name);
			// A missing photo, an empty URI or the literal text "null" are all reported as "", so
			// callers never receive a null or "null" photo URL.
			if (photo == null) {
				returnJSONObject.put("photoUrl", "");
			} else {
				if (TextUtils.isEmpty(photo.toString()) || photo.toString().equals("null")) {
					returnJSONObject.put("photoUrl", "");
				} else {
					photoString = photo.toString();
					returnJSONObject.put("photoUrl", photoString);
				}
			}

			// 注册时间，用于判断是否为新注册用户
			FirebaseUserMetadata metadata = user.getMetadata();
			// Without metadata, "regtime" is left out and neither analytics event is sent.
			if (metadata != null) {
				long creationTimestamp = metadata.getCreationTimestamp();
				returnJSONObject.put("regtime", creationTimestamp);

				// 谷歌註冊成功日志
				if ((System.currentTimeMillis() - creationTimestamp) < 180 * 1000) {
					LogUtil.d(TAG + "upload sign up start");
					String platform = "gp";
					AnalyticsUtils.getInstance()
					    .signUpEvent(platform, third_id, "" + creationTimestamp,
					                 "" + photoString, name, DeviceInfo.getDeviceLanguage());
				}

				// The login event is sent on every pass that has metadata, whether or not the
				// account is new.
				AnalyticsUtils.getInstance()
				    .loginEvent("gp", third_id, name, "" + photoString,
				                DeviceInfo.getDeviceLanguage(), "" + creationTimestamp);
			}

			// Without a callback nothing is reported and no user info is requested, though uid and
			// token are already saved.
			if (callback != null) {
				returnJSONObject.put("country", FlowLoginManager.getInstance().getCountry());
				returnJSONObject.put("api_region", IntenetUtil.getApiRegion());

				// The caller first gets the session JSON with country and API region, and the same
				// callback is then passed on to getUserInfo.
				callback.onFinished(2, returnJSONObject);

				long loadingStartTime = TimeUtil.unixTime();
				String finalUid = uid;
				FlowLoginManager.getInstance().getTokenId(user, new DalrerioSdkCallback() {
					@Override
					public void onFinished(int code, JSONObject returnJson) {
						long loadingEndTime = TimeUtil.unixTime();

						// Code 1 means a token id came back; otherwise getUserInfo still runs with
						// an empty token id, so the user info request is made either way.
						if (code == 1) {
							String tokenId = returnJson.optString("token");
							FlowLoginManager.getInstance().getUserInfo(activity, loadingEndTime,
							                                           "2",
							                                           FlowFirebaseAnalytics.getInstance()
							                                               .getProjectId(),
							                                           tokenId, finalUid, callback);
						} else {
							FlowLoginManager.getInstance().getUserInfo(activity, loadingEndTime,
							                                           "2",
							                                           FlowFirebaseAnalytics.getInstance()
							                                               .getProjectId(),
							                                           "", finalUid, callback);
						}
					}
				});

			}
		} catch (Throwable e) {
			LogUtil.e(TAG + "firebaseAuthWithPlayGames", e);
		}
	}

	/**
	 * Session builder for this class's own sign-in flows; it takes its context from mActivity and
	 * reports through the stored loginCallback.
	 */
	public void googleLogin(FirebaseUser user) {
		String name = user.getDisplayName();

		String email = user.getEmail();
		Uri photo = user.getPhotoUrl();
		String idToken;
		user.getIdToken(false);

		try {
			List<? extends UserInfo> userProvider = user.getProviderData();

			String photoString = "";
			String third_id = "";
			for (int i = 0; i < userProvider.size(); i++) {

				UserInfo providerInFo = userProvider.get(i);
				String providerId = providerInFo.getProviderId();
				LogUtil.d(TAG + "Provider DisplayName:" + providerInFo.getDisplayName());
				LogUtil.d(TAG + "Provider Uid:" + providerInFo.getUid());
				LogUtil.d(TAG + "Provider Email:" + providerInFo.getEmail());
				LogUtil.d(TAG + "Provider PhotoUrl:" + providerInFo.getPhotoUrl());
				LogUtil.d(TAG + "Provider EmailVerified:" + providerInFo.isEmailVerified());
				LogUtil.d(TAG + "Provider ProviderId:" + providerInFo.getProviderId());

				// Unlike the three-argument overload, only the playgames.google.com provider
				// supplies third_id, which is also stored in FlowLoginManager; other non-firebase
				// providers are ignored.
				if (!providerInFo.getProviderId().equals("firebase")) {

					if (providerInFo.getProviderId()
					    .equals("playgames.google.com")) {
						LogUtil.d(TAG + " third_id:" + providerInFo.getUid());
						third_id = providerInFo.getUid();
						FlowLoginManager.getInstance().setThirdUid(third_id);
					}
				}


			}

			String uid = user.getUid();
			if (!uid.startsWith("f:")) {
				uid = "f:" + URLEncoder.encode(uid, "utf-8");
			}

			Encrypt1 encrypt1 = new Encrypt1();

			idToken = "x:" + FmdszUtils.getFmdszUtils().encode(
				uid + "&" + MyCommon.getAppID(mActivity));
			LogUtil.d(TAG + "Firebase Token generated");
			// 登入成功

			JSONObject returnJSONObject = new JSONObject();
			// ret 1 and the "sid" key mark this result as coming from the single-argument login
			// path.
			returnJSONObject.put("ret", 1);
			returnJSONObject.put("msg", "success");
			returnJSONObject.put("uid", uid);
			returnJSONObject.put("photoUrl", photo);
			returnJSONObject.put("sid", idToken);

			SpUtil.getInstance().saveSp(mActivity, "login_uid", "login_uid", uid);
			SpUtil.getInstance().saveSp(mActivity, "login_token", "login_token", idToken);

			FlowFirebaseAnalytics.getInstance().setUserId(uid);
			FlowLoginManager.getInstance().setUid(uid);

			// Same name handling as the other overload: an unmarked or empty name is written back
			// with the marker, and a marked one sets the region and is reduced to the text after
			// the first comma.
			if (TextUtils.isEmpty(name)) {
				String user_name = "FLOW!APP@#gp,";
				FlowLoginManager.getInstance().updateFirebaseDisplayName(user, user_name);
			} else if (name != null) {
				if (!name.contains("FLOW!APP@#")) {
					String user_name = "FLOW!APP@#gp," + name;
					FlowLoginManager.getInstance().updateFirebaseDisplayName(user, user_name);
				} else {
					String displayFlowAppData = FlowLoginManager.getInstance().getDisplayFlowAppData(
						name);
					String[] flowAppFields = displayFlowAppData.split("\\|");
					if (flowAppFields.length > 2) {
						IntenetUtil.setApiRegion(flowAppFields[2]);
					}
					String[] split = name.split(",", 2);
					if (split.length >= 2) {
						name = split[1];
					} else {
						name = "";
					}
				}
			}

			returnJSONObject.put("displayName", name);
			if (photo == null) {
				returnJSONObject.put("photoUrl", "");
			} else {
				if (TextUtils.isEmpty(photo.toString()) || photo.toString().equals("null")) {
					returnJSONObject.put("photoUrl", "");
				} else {
					photoString = photo.toString();
					returnJSONObject.put("photoUrl", photoString);
				}
			}

			// 注册时间，用于判断是否为新注册用户
			FirebaseUserMetadata metadata = user.getMetadata();
			if (metadata != null) {
				long creationTimestamp = metadata.getCreationTimestamp();
				returnJSONObject.put("regtime", creationTimestamp);

				// 谷歌註冊成功日志
				if ((System.currentTimeMillis() - creationTimestamp) < 180 * 1000) {
					LogUtil.d(TAG + "upload sign up start");
					String platform = "gp";
					AnalyticsUtils.getInstance()
					    .signUpEvent(platform, third_id, "" + creationTimestamp,
					                 "" + photoString, name, DeviceInfo.getDeviceLanguage());
				}

				AnalyticsUtils.getInstance()
				    .loginEvent("gp", third_id, name, "" + photoString,
				                DeviceInfo.getDeviceLanguage(), "" + creationTimestamp);
			}

			// The immediate report is sent only when FlowHwSdkManager's isUseRegion is false;
			// loginCallback is passed on to getUserInfo in both cases.
			if (loginCallback != null) {
				if (!FlowHwSdkManager.getInstance().isUseRegion()) {
					loginCallback.onLoginFinished(1, returnJSONObject);
				}

				String finalUid = uid;
				FlowLoginManager.getInstance().getTokenId(user, new DalrerioSdkCallback() {
					@Override
					public void onFinished(int code, JSONObject returnJson) {
						long loadingEndTime = TimeUtil.unixTime();

						// As above, a failed token fetch still leads to getUserInfo, with an empty
						// token id.
						if (code == 1) {
							String tokenId = returnJson.optString("token");

							FlowLoginManager.getInstance().getUserInfo(mActivity, loadingEndTime,
							                                           "2",
							                                           FlowFirebaseAnalytics.getInstance()
							                                               .getProjectId(),
							                                           tokenId, finalUid,
							                                           loginCallback);
						} else {
							FlowLoginManager.getInstance().getUserInfo(mActivity, loadingEndTime,
							                                           "2",
							                                           FlowFirebaseAnalytics.getInstance()
							                                               .getProjectId(),
							                                           "", finalUid, loginCallback);
						}
					}
				});

			}
		} catch (Throwable e) {
			LogUtil.e(TAG + "flow_firebaseAuthWithPlayGames", e);
		}
	}
}
