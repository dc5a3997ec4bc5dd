/*
 * Facebook login result: a code with the access token, or the failure exception.
 */
package com.DalreRio.sdk.statistics.interf;

import com.facebook.AccessToken;

public interface DalrerioSdkFbLoginCallback {
    void onSuccess(int code, AccessToken accessToken);

    void onFail(Exception e);
}
