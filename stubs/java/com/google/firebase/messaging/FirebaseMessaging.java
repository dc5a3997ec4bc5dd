/* Stand-in for Firebase Cloud Messaging (Google push service, not rebuilt here): the registration token is
   generated locally once per install and kept in the app's preferences. */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        try {
            SharedPreferences sp = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.messaging", 0);
            String token = sp.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
