/* Stand-in for Google Sign-In's GoogleSignInAccount (sign-in service, not rebuilt here): id, server auth code and
   display name as the sign-in result gave them. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;
    private final String displayName;

    GoogleSignInAccount(String id, String serverAuthCode, String displayName) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return null;
    }

    public String getFamilyName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getIdToken() {
        return null;
    }
}
