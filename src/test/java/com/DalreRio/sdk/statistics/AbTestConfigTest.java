/*
 * Runs abtestConfig twice in one game. It first uses the t4 config after a normal init, checking
 * the merged content and the ab id in the backend's last event. It then switches to a file whose
 * js_content is not JSON, marks the fetch as failed, and expects empty content.
 */
package com.DalreRio.sdk.statistics;

import static com.DalreRio.sdk.ServerTimeTest.ev;
import static org.junit.Assert.assertEquals;

import example.Game;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AbTestConfigTest {
    /** abtestConfig answers event 13 with ab_content merged over js_content; ab_id goes to the backend in the device info; with no ab_content and a js_content that is not JSON it answers empty content. */
    @Test
    public void abtestConfigAnswersRemoteConfigValues() throws Exception {
        System.setProperty("firebase.remoteconfig", "src/test/resources/remoteconfig-t4.properties");
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("abtestConfig");
        JSONObject d = null;
        for (String m : g.settle()) {
            // Messages are tab-separated and the third field holds the event JSON; the last event
            // 13 wins.
            JSONObject j = new JSONObject(m.split("\t")[2]);
            if (j.getInt("event") == 13) d = j.getJSONObject("data");
        }
        assertEquals(1, d.getInt("ret"));
        assertEquals("{\"level\":\"hard\",\"speed\":\"2\"}", d.getJSONObject("content").toString());
        String last = g.backend.events().get(g.backend.events().size() - 1);
        // The last backend event is text up to the first space, then JSON whose di field is itself
        // a JSON string, so it is parsed twice to reach ab.
        assertEquals("t4_ab", new JSONObject(new JSONObject(last.substring(last.indexOf(' ') + 1)).getString("di")).getString("ab"));
        System.setProperty("firebase.remoteconfig", "src/test/resources/remoteconfig-badjs.properties");
        Field fetched = FlowFirebaseRemoteConfig.class.getDeclaredField("configIsSuccessful"); // as if the init fetch had failed
        fetched.setAccessible(true);
        fetched.set(FlowFirebaseRemoteConfig.getInstance(), false);
        g.call("abtestConfig");
        assertEquals("{}", ev(g.settle(), 13).getJSONObject("content").toString());
    }
}
