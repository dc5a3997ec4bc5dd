/* Stand-in for Firebase Remote Config's settings (Google service, not rebuilt here): the fetch interval is
   not applied, since a fetch only reads a local file. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
