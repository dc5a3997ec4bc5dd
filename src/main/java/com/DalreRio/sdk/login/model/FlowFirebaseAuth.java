/*
 * Signs the player in to Firebase Authentication anonymously, with a custom token, or with a Play
 * Games or Facebook credential. It can also link one of those two providers to the current user,
 * and sign out. Every sign-in or link Task goes through complete, which turns the task's outcome
 * into onSuccess with the user or into fail. Exceptions thrown before a Task exists, such as a
 * null account or token, also go to fail, which logs them and calls onFail. The singleton keeps no
 * state of its own: each call reads FirebaseAuth.getInstance(), so the current user is whatever
 * Firebase holds at that moment.
 */
package com.DalreRio.sdk.login.model;

import android.app.Activity;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioFirebaseAuthCallback;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;

/**
 * @function firebase 登录、绑定、登出
 */
public class FlowFirebaseAuth {
    private static final String TAG = "[FlowFirebaseAuth]";
    /**
     * Eagerly created; there is only this one instance.
     */
    private static final FlowFirebaseAuth instance = new FlowFirebaseAuth();

    public static FlowFirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    public FirebaseUser getFirebaseUser() {
        return getFirebaseAuth().getCurrentUser();
    }

    public void addAuthStateListener() {
        // The listener only logs the uid, or "" once signed out. Each call registers one more
        // listener, so calling this twice logs every change twice.
        getFirebaseAuth().addAuthStateListener(firebaseAuth -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            LogUtil.d(TAG + "onAuthStateChanged uid:" + (user == null ? "" : user.getUid()));
        });
    }

    public void firebaseSignInAnonymously(Activity activity, DalrerioFirebaseAuthCallback callback) {
        try {
            complete("signInAnonymously", getFirebaseAuth().signInAnonymously(), callback);
        } catch (Exception e) {
            fail("signInAnonymously", e, callback);
        }
    }

    //自定义token登录
    public void signInWithCustomToken(Activity activity, String customToken, DalrerioFirebaseAuthCallback callback) {
        try {
            complete("signInWithCustomToken", getFirebaseAuth().signInWithCustomToken(customToken), callback);
        } catch (Exception e) {
            fail("signInWithCustomToken", e, callback);
        }
    }

    // 切换账号时会替换当前用户
    public void firebaseAuthWithPlayGames(Activity activity, GoogleSignInAccount acct, DalrerioFirebaseAuthCallback callback) {
        try {
            // A null acct throws here, inside the try, and ends in fail rather than escaping to
            // the caller.
            AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
            complete("firebaseAuthWithPlayGames", getFirebaseAuth().signInWithCredential(credential), callback);
        } catch (Exception e) {
            fail("firebaseAuthWithPlayGames", e, callback);
        }
    }

    public void firebaseAuthWithFb(Activity activity, AccessToken token, DalrerioFirebaseAuthCallback callback) {
        try {
            // A null token throws here and is reported through fail, like a failed sign-in.
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            complete("firebaseAuthWithFb", getFirebaseAuth().signInWithCredential(credential), callback);
        } catch (Exception e) {
            fail("firebaseAuthWithFb", e, callback);
        }
    }

    // type: "2" gp(server auth code), "3" fb(access token); 冲突时 onFail 收到 FirebaseAuthUserCollisionException
    public void firebaseLink(Activity activity, String type, String tokenOrCode, DalrerioFirebaseAuthCallback callback) {
        try {
            FirebaseUser user = getFirebaseUser();
            // Linking needs a signed-in user, so without one the call fails before any credential
            // is built.
            if (user == null) {
                throw new Exception("firebase user is null");
            }
            // Only "3" selects Facebook. Any other type, not just "2", is treated as a Play Games
            // server auth code. A null type throws and is reported through fail.
            AuthCredential credential = type.equals("3") ? FacebookAuthProvider.getCredential(tokenOrCode) : PlayGamesAuthProvider.getCredential(tokenOrCode);
            complete("firebaseLink " + type, user.linkWithCredential(credential), callback);
        } catch (Exception e) {
            fail("firebaseLink " + type, e, callback);
        }
    }

    public void logOut() {
        getFirebaseAuth().signOut();
    }

    private void complete(String name, Task<AuthResult> task, DalrerioFirebaseAuthCallback callback) {
        task.addOnCompleteListener(result -> {
            // Success needs both a successful task and a non-null user. A successful task that
            // yields no user still goes to fail.
            FirebaseUser user = result.isSuccessful() ? result.getResult().getUser() : null;
            if (user != null) {
                LogUtil.d(TAG + name + " success uid:" + user.getUid());
                callback.onSuccess(user);
            } else {
                // The task's own exception is passed on when there is one, so the caller can tell
                // cases apart, for example a link collision. Otherwise a generic exception named
                // after the call is made.
                fail(name, result.getException() != null ? result.getException() : new Exception(name + " fail"), callback);
            }
        });
    }

    private void fail(String name, Exception e, DalrerioFirebaseAuthCallback callback) {
        LogUtil.e(TAG + name, e);
        callback.onFail(e);
    }
}
