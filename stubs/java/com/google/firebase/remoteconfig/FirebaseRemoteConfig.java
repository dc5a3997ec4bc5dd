/* Stand-in for Firebase Remote Config (Google service, not rebuilt here): a fetch reads the java.util.Properties
   file whose path is the system property "firebase.remoteconfig" (no property or no file: no values); activate
   makes the fetched values current; a key without a value reads as "". */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds one shared pair of property sets: fetch replaces the pending set, and activate moves it
 * into the active set that getAll and getString read.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Properties fetched;
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored in this stub, unlike Firebase, which applies them.
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> fetch() {
        String path = System.getProperty("firebase.remoteconfig");
        Properties values = new Properties();
        if (path != null && new File(path).isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                values.load(reader);
            } catch (IOException e) {
                Log.d(TAG, "fetch failed " + e);
                return Tasks.forException(e);
            }
        }
        Log.d(TAG, "fetch " + values.size() + " values from " + path);
        fetched = values;
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    /* Fetches and activates on the main looper, as the real fetch completes asynchronously. */
    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            Task<Void> fetch = fetch();
            if (fetch.isSuccessful()) {
                source.setResult(activate().getResult());
            } else {
                source.setException(fetch.getException());
            }
        });
        return source.getTask();
    }

    /**
     * Values are plain strings here, whereas Firebase's getAll maps each key to a
     * FirebaseRemoteConfigValue.
     */
    public synchronized Map<String, String> getAll() {
        Map<String, String> all = new HashMap<>();
        for (String key : active.stringPropertyNames()) {
            all.put(key, active.getProperty(key));
        }
        return all;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
