/*
 * Checks two push paths. The first logs a guest in, hands a Firebase message to the messaging
 * service and inspects the single notification Robolectric records. It then passes a new token and
 * reads it back from the fake backend's user by reflection. The second calls NotificationUtils
 * twice with rising progress and checks one notification is reused.
 */
package com.DalreRio.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import backend.SdkBackend;
import com.DalreRio.sdk.bridge.unity.BridgeUnityActivity;
import com.google.firebase.messaging.RemoteMessage;

import example.Game;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushMessageTest {
    /** A pushed message shows a notification with the app icon that opens the launcher activity; a new token after login is bound to the user. */
    @Test
    public void messageBecomesNotificationAndNewTokenIsBound() throws Exception {
        // Points remote config at the t4 properties file before the game starts.
        System.setProperty("firebase.remoteconfig", "src/test/resources/remoteconfig-t4.properties");
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("login");
        g.settle();
        g.tap("flow_custom_guest_login");
        g.settle();
        // The service is built by Robolectric, not by a real push, so onMessageReceived runs here
        // on the test thread.
        Flow_FirebaseMessageService service = Robolectric.buildService(Flow_FirebaseMessageService.class).create().get();
        Bundle b = new Bundle();
        // The gcm.notification keys carry the title and body; reward is an extra data field.
        b.putString("from", "t4");
        b.putString("gcm.notification.title", "Gift");
        b.putString("gcm.notification.body", "Come back");
        b.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(b));
        List<Notification> shown = shadowOf(g.activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(g.activity.getApplicationInfo().icon, shown.get(0).getSmallIcon().getResId());
        // The tap target is read from the PendingIntent's saved intent.
        assertEquals(BridgeUnityActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        service.onNewToken("t4-token");
        g.settle();
        // The backend keeps users in a private map; with one guest logged in, its single value is
        // this player.
        Field users = SdkBackend.class.getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(g.backend)).values().iterator().next();
        // pushToken is private on the backend user class, so it is read by reflection too.
        Field token = user.getClass().getDeclaredField("pushToken");
        token.setAccessible(true);
        assertEquals("t4-token", token.get(user));
    }

    /** Download progress updates one notification that alerts only once. */
    @Test
    public void progressAlertsOnce() {
        NotificationUtils n = new NotificationUtils(RuntimeEnvironment.getApplication());
        // Calls at 10 and 20 must leave one notification, so the second updates the first.
        n.sendNotificationProgress("Update", "Downloading", 10, null);
        n.sendNotificationProgress("Update", "Downloading", 20, null);
        List<Notification> shown = shadowOf(n.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue((shown.get(0).flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
    }
}
