/* Stand-in for Firebase Authentication's FirebaseUserMetadata (sign-in service, not rebuilt here). */
package com.google.firebase.auth;

public class FirebaseUserMetadata {
    private final long creationTimestamp;

    FirebaseUserMetadata(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }
}
