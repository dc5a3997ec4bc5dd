/* Stand-in for Firebase Authentication's FacebookAuthProvider (sign-in service, not rebuilt here): the access token
   stands for the Facebook user that the Facebook stand-in issued it to. */
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && current.getToken().equals(accessToken)) {
            Profile profile = Profile.getCurrentProfile();
            return new AuthCredential(PROVIDER_ID, current.getUserId(), profile == null ? "" : profile.getName());
        }
        return new AuthCredential(PROVIDER_ID, accessToken, "");
    }
}
