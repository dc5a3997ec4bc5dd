/* Stand-in for Firebase Authentication's PlayGamesAuthProvider (sign-in service, not rebuilt here): the server auth
   code stands for the Google account that the Google Sign-In stand-in issued it to. */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class PlayGamesAuthProvider {
    public static final String PROVIDER_ID = "playgames.google.com";

    public static AuthCredential getCredential(String serverAuthCode) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account != null && serverAuthCode != null && serverAuthCode.equals(account.getServerAuthCode())) {
            return new AuthCredential(PROVIDER_ID, account.getId(), account.getDisplayName());
        }
        return new AuthCredential(PROVIDER_ID, serverAuthCode, "");
    }
}
