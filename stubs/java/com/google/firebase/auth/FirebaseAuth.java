/* Stand-in for Firebase Authentication (sign-in service, not rebuilt here): users live in this process; a
   credential belongs to one user (key "provider:account"), ID token "idtoken.<uid>", custom token "ctoken.<uid>". */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    // process-wide: credential key -> owning user, uid -> user
    static final Map<String, FirebaseUser> owners = new HashMap<>();
    private static final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Runs the listener at once on the calling thread; the real FirebaseAuth posts that first call
     * to the main thread instead.
     */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(user(UUID.randomUUID().toString().replace("-", "")));
    }

    /**
     * Accepts any non-empty uid after the prefix with no signature check, whereas the real service
     * rejects tokens not signed with the project's server credentials.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || !token.startsWith("ctoken.") || token.length() == 7) {
            return Tasks.forException(new FirebaseException("invalid custom token"));
        }
        return signIn(user(token.substring(7)));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        synchronized (owners) {
            FirebaseUser owner = owners.get(credential.key());
            if (owner == null) {
                owner = user(UUID.randomUUID().toString().replace("-", ""));
                owner.link(credential);
                // a new user takes the provider's name
                if (!credential.name.isEmpty()) owner.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(credential.name).build());
            }
            return signIn(owner);
        }
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private static synchronized FirebaseUser user(String uid) {
        FirebaseUser user = users.get(uid);
        if (user == null) {
            user = new FirebaseUser(uid);
            users.put(uid, user);
        }
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
