/* Stand-in for Firebase Authentication's FirebaseUser (sign-in service, not rebuilt here): uid, profile, creation
   time, the "firebase" entry plus one entry per linked provider, ID token "idtoken.<uid>". */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private String displayName;
    private Uri photoUrl;
    /**
     * Only the creation time is kept; the real metadata also tracks the last sign-in time.
     */
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    private final List<UserInfo> providers = new ArrayList<>();

    FirebaseUser(String uid) {
        this.uid = uid;
        providers.add(this);
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return "firebase";
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Always null here, as is the phone number, and email verification is always false; the real
     * user reports what the account holds.
     */
    public String getEmail() {
        return null;
    }

    public String getPhoneNumber() {
        return null;
    }

    public boolean isEmailVerified() {
        return false;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    public synchronized List<? extends UserInfo> getProviderData() {
        return new ArrayList<>(providers);
    }

    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.nameSet) displayName = request.displayName;
        if (request.photoSet) photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("idtoken." + uid));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (FirebaseAuth.owners) {
            FirebaseUser owner = FirebaseAuth.owners.get(credential.key());
            if (owner != null && owner != this) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("This credential is already associated with a different user account."));
            }
            if (provider(credential.provider) != null) {
                return Tasks.forException(new FirebaseException("User has already been linked to the given provider."));
            }
            link(credential);
            return Tasks.forResult(new AuthResult(this));
        }
    }

    public Task<AuthResult> unlink(String providerId) {
        synchronized (FirebaseAuth.owners) {
            Provider provider = provider(providerId);
            if (provider == null) {
                return Tasks.forException(new FirebaseException("User was not linked to an account with the given provider."));
            }
            synchronized (this) {
                providers.remove(provider);
            }
            FirebaseAuth.owners.remove(provider.credential.key());
            return Tasks.forResult(new AuthResult(this));
        }
    }

    synchronized void link(AuthCredential credential) {
        providers.add(new Provider(credential));
        FirebaseAuth.owners.put(credential.key(), this);
    }

    private synchronized Provider provider(String providerId) {
        for (UserInfo info : providers) {
            if (info instanceof Provider && info.getProviderId().equals(providerId)) return (Provider) info;
        }
        return null;
    }

    private static class Provider implements UserInfo {
        final AuthCredential credential;

        Provider(AuthCredential credential) {
            this.credential = credential;
        }

        public String getUid() {
            return credential.accountId;
        }

        public String getProviderId() {
            return credential.provider;
        }

        public String getDisplayName() {
            return credential.name;
        }

        /**
         * Provider entries carry no photo, email or phone in this stub, unlike the real ones,
         * which report what the provider shared.
         */
        public Uri getPhotoUrl() {
            return null;
        }

        public String getEmail() {
            return null;
        }

        public String getPhoneNumber() {
            return null;
        }

        public boolean isEmailVerified() {
            return false;
        }
    }
}
