/*
 * Fills the report database with rows the way an earlier run would leave them, then runs init and
 * checks what comes out. Every row must reach the test backend, and both queue tables must be
 * empty by the time settle returns. Before filling, the database is closed and opened again, so
 * the rows go through a reopened handle.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;

import com.DalreRio.sdk.db.dbmodel.ReportDbUtils;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class QueueReplayTest {
    /** Events left queued by an earlier run are all sent at init, SDK and app queues alike, and leave the queues; a closed queue database opens again. */
    @Test public void initReplaysEveryQueuedEvent() throws Exception {
        Game g = Game.start();
        ReportDbUtils db = ReportDbUtils.getInstance();
        // getReportDbUtils returns whether the database could be opened; asserting it both before
        // and after closeDB shows a closed handle can be opened again.
        assertTrue(db.getReportDbUtils(g.activity.getApplication()));
        db.closeDB();
        assertTrue(db.getReportDbUtils(g.activity.getApplication()));
        // SDK queue rows use type "0" and hold string values; the check below expects them sent as
        // numbers, so "f":"7" goes out as "f":7.
        db.add("queue_sdk", "{\"f\":\"7\"}", "0");
        db.add("queue_sdk", "{\"f\":\"8\"}", "0");
        // In queue_app the third argument is the event name, which is sent back as
        // "event":"level_up".
        db.add("queue_app", "{\"tab_a\":\"5\"}", "level_up");
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        List<String> events = g.backend.events();
        for (String s : new String[]{"\"f\":7", "\"f\":8", "\"event\":\"level_up\""}) {
            assertTrue(s, events.stream().anyMatch(e -> e.contains(s)));
        }
        // Both tables are read after settle, so replayed rows must already be deleted, not just
        // sent.
        assertTrue(db.query("queue_sdk", false).isEmpty());
        assertTrue(db.query("queue_app", false).isEmpty());
    }
}
