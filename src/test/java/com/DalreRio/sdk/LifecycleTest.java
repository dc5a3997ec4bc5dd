/*
 * Robolectric test of two lifecycle paths. The first is the start event sent when the activity
 * returns from the background. The second is a login event that fails to send: it waits in the
 * queue_sdk table and is sent again once the server is reachable.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.db.dbmodel.ReportDbUtils;
import com.DalreRio.sdk.netword.SdkUrlApi;

import example.Game;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class LifecycleTest {
    /** Back from the background sends start event 3; a login event that failed offline is queued and replayed with its third id. */
    @Test public void resumeAndQueuedLogin() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        // No "f":3 event is expected after init alone, so the one found later must come from the
        // resume.
        assertFalse(g.backend.events().stream().anyMatch(e -> e.startsWith("/flowsdk/start") && e.contains("\"f\":3")));
        g.controller.pause().stop();
        g.settle();
        g.controller.restart().start().resume();
        g.settle();
        assertTrue(g.backend.events().stream().anyMatch(e -> e.startsWith("/flowsdk/start") && e.contains("\"f\":3")));

        String domain = SdkUrlApi.SDK_DOMAIN;
        // Port 1 on loopback refuses the connection, so the login event fails to send.
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:1";
        AnalyticsUtils.getInstance().loginEvent("guest", "tester1", "Tess", "", "en", "1");
        // Polls up to 100 times, 50 ms apart, about 5 s in all, until the failed event is in the
        // queue. The main looper is idled each round so posted work can run.
        for (int i = 0; i < 100 && ReportDbUtils.getInstance().query("queue_sdk", false).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The real domain is restored before the retry, so the replay can succeed.
        SdkUrlApi.SDK_DOMAIN = domain;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the queued send is retried 3 s after a failure
        g.settle();
        assertTrue(g.backend.events().stream().anyMatch(e -> e.contains("\"event\":\"login\"") && e.contains("\"third_id\":\"tester1\"")));
        // After a successful replay the queue is empty again.
        assertTrue(ReportDbUtils.getInstance().query("queue_sdk", false).isEmpty());
    }
}
