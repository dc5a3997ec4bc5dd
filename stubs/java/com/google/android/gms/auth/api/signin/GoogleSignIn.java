/* Stand-in for Google Sign-In (sign-in service, not rebuilt here). No Google app: feed the sign-in result back via the
   activity's onActivityResult(rc, RESULT_OK, new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_SERVER_AUTH_CODE, code)
   .putExtra(EXTRA_DISPLAY_NAME, name)) (e.g. shadowOf(activity).receiveResult); no EXTRA_ID = cancelled (12501). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ID = "google.sign_in.id";
    public static final String EXTRA_SERVER_AUTH_CODE = "google.sign_in.server_auth_code";
    public static final String EXTRA_DISPLAY_NAME = "google.sign_in.display_name";
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException(new Status(12501, "sign in cancelled")));
        }
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_SERVER_AUTH_CODE), data.getStringExtra(EXTRA_DISPLAY_NAME));
        return Tasks.forResult(lastAccount);
    }
}
