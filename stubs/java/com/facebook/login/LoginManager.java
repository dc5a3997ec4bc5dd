/* Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt here). No Facebook app: the login ends when
   the host feeds the activity's onActivityResult(REQUEST_CODE, RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, id)
   .putExtra(EXTRA_TOKEN, token)[.putExtra(EXTRA_NAME, name)]); RESULT_CANCELED = cancel, no id/token = error. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_USER_ID = "facebook.login.user_id";
    public static final String EXTRA_TOKEN = "facebook.login.access_token";
    public static final String EXTRA_NAME = "facebook.login.name";
    private static final LoginManager instance = new LoginManager();
    private Set<String> permissions = new HashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                callback.onError(new FacebookException("login failed: no access token"));
                return;
            }
            // The token holds every requested permission, unlike the Facebook SDK, whose token
            // holds only those the user granted.
            AccessToken accessToken = new AccessToken(token, userId, permissions);
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        // If nothing handles this action, startActivityForResult throws ActivityNotFoundException,
        // unlike the Facebook SDK, which falls back to a web login.
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
