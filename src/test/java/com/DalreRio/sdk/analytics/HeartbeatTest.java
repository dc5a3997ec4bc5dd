/*
 * Checks that after init no "heartbeat" event has gone out yet. It then moves the main looper
 * clock forward two minutes twice, settling after each step. It expects exactly two heartbeat app
 * events at the backend, numbered by h_time "1" and then "2".
 */
package com.DalreRio.sdk.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import example.Game;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeartbeatTest {
    /** After init a "heartbeat" app event goes out every 2 minutes, the first marked h_time 1, the next 2. */
    @Test
    public void everyTwoMinutes() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        // The first beat comes a full interval after init, not at init itself.
        assertEquals(0, beats(g).size());
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            g.settle();
        }
        List<String> b = beats(g);
        assertEquals(b.toString(), 2, b.size());
        assertTrue(b.get(0), b.get(0).contains("\"h_time\":\"1\""));
        assertTrue(b.get(1), b.get(1).contains("\"h_time\":\"2\""));
    }

    /**
     * Keeps backend entries for the app-event path whose body has event "heartbeat", in the order
     * the backend recorded them.
     */
    private static List<String> beats(Game g) {
        return g.backend.events().stream().filter(e -> e.startsWith("/flowapp/event") && e.contains("\"event\":\"heartbeat\"")).collect(Collectors.toList());
    }
}
