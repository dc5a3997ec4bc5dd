/* Stand-in for Firebase Installations (Google service, not rebuilt here): the installation id is generated
   locally once per install and kept in the app's preferences; the auth token is generated locally, kept for
   the process and renewed on a forced refresh. */
package com.google.firebase.installations;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();
    private InstallationTokenResult token;

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public synchronized Task<String> getId() {
        try {
            SharedPreferences sp = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.installations", 0);
            String fid = sp.getString("fid", null);
            if (fid == null) {
                fid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("fid", fid).apply();
            }
            return Tasks.forResult(fid);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (forceRefresh || token == null) {
            token = new InstallationTokenResult(UUID.randomUUID().toString());
        }
        return Tasks.forResult(token);
    }
}
