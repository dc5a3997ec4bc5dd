/*
 * Firebase sign-in result: either the signed-in user or the failure exception.
 */
package com.DalreRio.sdk.statistics.interf;

import com.google.firebase.auth.FirebaseUser;

public interface DalrerioFirebaseAuthCallback {
    void onSuccess(FirebaseUser user);

    void onFail(Exception e);
}
