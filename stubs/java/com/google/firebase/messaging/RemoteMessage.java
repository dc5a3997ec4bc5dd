/* Stand-in for Firebase Cloud Messaging's RemoteMessage (Google push service, not rebuilt here): built from the
   message bundle as FCM delivers it: "from", "gcm.notification.title"/"body"/"android_channel_id", and the
   other keys as data. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies the delivered Bundle once and answers each getter by reading keys from that copy.
 */
public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Unlike Firebase, whose getData also drops "message_type" and "collapse_key", this
            // stub keeps those two keys as data.
            if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (bundle.getString("gcm.notification.title") == null && bundle.getString("gcm.notification.body") == null) {
            return null;
        }
        return new Notification(bundle);
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String channelId;

        private Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title");
            body = bundle.getString("gcm.notification.body");
            channelId = bundle.getString("gcm.notification.android_channel_id");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
