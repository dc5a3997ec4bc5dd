/* Stand-in for Firebase Authentication's UserInfo (sign-in service, not rebuilt here): one provider entry. */
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();

    String getPhoneNumber();

    boolean isEmailVerified();
}
