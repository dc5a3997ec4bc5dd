/*
 * Points Firebase remote config at a test properties file, then calls pushEvent once before init
 * and once after it. Only the call after init may reach the app-event endpoint, carrying its
 * params and an id, and with the flag "true" a Firebase Analytics log entry appears too. Next, a
 * local server that always answers 500 must see exactly two sends of the next event: the first try
 * and a single later retry.
 */
package com.DalreRio.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.sun.net.httpserver.HttpServer;

import example.Game;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushEventTest {
    /** pushEvent before init is dropped; after init it reaches the app-event endpoint with its values and an id, and with the flag Firebase Analytics too; a failing send is queued and retried after a pause, not at once. */
    @Test
    public void pushEventReachesAppEventEndpoint() throws Exception {
        // This property is set before the game starts, so the SDK reads it while starting up.
        System.setProperty("firebase.remoteconfig", "src/test/resources/remoteconfig-t4.properties");
        Game g = Game.start();
        g.call("pushEvent", "too_early", "{}", "true");
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("pushEvent", "level_up", "{\"lv\":3}", "true");
        g.settle();
        List<String> sent = new ArrayList<>();
        // Entries are the path, a space, then the body; "/flowapp/event " is 15 characters, so
        // substring(15) leaves the JSON.
        for (String e : g.backend.events()) if (e.startsWith("/flowapp/event ")) sent.add(e.substring(15));
        assertEquals(1, sent.size());
        JSONObject x = new JSONObject(sent.get(0));
        assertEquals("level_up", x.getString("event"));
        // The number 3 is sent as the string "3".
        assertEquals("3", x.getJSONObject("params").getString("lv"));
        // The id is the start time plus a counter; "_1" shows that the event dropped before init
        // used up no number.
        assertEquals(DalrerioApplication.getStartTime() + "_1", x.getJSONObject("params").getString("id"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("logEvent level_up ")));
        AtomicInteger sends = new AtomicInteger();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Returns 500 with no body, so every send fails.
        s.createContext("/flowapp/event", h -> { sends.incrementAndGet(); h.sendResponseHeaders(500, -1); h.close(); });
        s.start();
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:" + s.getAddress().getPort();
        g.call("pushEvent", "level_up", "{\"lv\":4}", "false");
        // The 40 rounds of 50 ms give the background send about two seconds of real time while
        // main-looper tasks keep running.
        for (int i = 0; i < 40; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        // Exactly 2 means one first try and one retry, not a burst of repeated sends.
        assertEquals(2, sends.get());
        s.stop(0);
    }
}
