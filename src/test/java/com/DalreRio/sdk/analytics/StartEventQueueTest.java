/*
 * Points the SDK at a loopback port with nothing listening and runs init. It polls until the start
 * event is saved as a queue_sdk row, then checks that row and that the backend got no start call.
 * It then restores the domain and moves the looper clock forward. The queued row must then be sent
 * to /flowsdk/start and removed.
 */
package com.DalreRio.sdk.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.DalreRio.sdk.db.dbmodel.ReportDbUtils;
import com.DalreRio.sdk.entity.ReportDbEntity;
import com.DalreRio.sdk.netword.SdkUrlApi;

import example.Game;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartEventQueueTest {
    /** The init start event, unanswered, waits in queue_sdk and reaches the server once it answers. */
    @Test
    public void failedStartIsQueuedAndReplayed() throws Exception {
        Game g = Game.start();
        // The live domain is saved so it can be restored after the failure part.
        String live = SdkUrlApi.SDK_DOMAIN;
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:1";
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        ReportDbUtils db = ReportDbUtils.getInstance();
        List<ReportDbEntity> rows = List.of();
        // Polls for up to 200 rounds of 50 ms, about ten seconds, and stops as soon as a row
        // appears; the query runs only if the database opens.
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (db.getReportDbUtils(g.activity)) rows = db.query("queue_sdk", false);
        }
        assertEquals(1, rows.size());
        assertEquals("0", rows.get(0).type);
        // The queued body stores f as the string "1", but the server receives it as the number 1.
        assertEquals("{\"f\":\"1\"}", rows.get(0).data);
        assertFalse(g.backend.events().toString().contains("/flowsdk/start"));
        SdkUrlApi.SDK_DOMAIN = live;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the queued send is retried 3 s after a failure
        g.settle();
        // The row is deleted only after the replay has been sent.
        assertEquals(0, db.query("queue_sdk", false).size());
        assertTrue(g.backend.events().stream().anyMatch(e -> e.startsWith("/flowsdk/start") && e.contains("\"f\":1")));
    }
}
