/* Stand-in for Firebase Authentication's UserProfileChangeRequest (sign-in service, not rebuilt here). */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Lacks the real class's public getDisplayName and getPhotoUri; its fields are package-private
 * here.
 */
public class UserProfileChangeRequest {
    String displayName;
    Uri photoUri;
    boolean nameSet;
    boolean photoSet;

    public static class Builder {
        private final UserProfileChangeRequest request = new UserProfileChangeRequest();

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            request.nameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            request.photoUri = photoUri;
            request.photoSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return request;
        }
    }
}
