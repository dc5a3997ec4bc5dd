/*
 * Google sign-in result: a code with the signed-in account, or the failure exception.
 */
package com.DalreRio.sdk.statistics.interf;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface DalrerioSdkGpLoginCallback {
    void onSuccess(int code, GoogleSignInAccount account);

    void onFail(Exception e);
}
