/*
 * Starts a game with the t4 remote config file and reads the init reply, event 0, from the settled
 * messages, expecting it to take its login types from that config.
 */
package com.DalreRio.sdk.statistics;

import static org.junit.Assert.assertEquals;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteConfigInitTest {
    /** init ends in event 0 with ret 1 and the login types of remote config, not the manifest's "gp,fb,guest". */
    @Test
    public void initTakesLoginTypesFromRemoteConfig() throws Exception {
        // Set before Game.start and init.
        System.setProperty("firebase.remoteconfig", "src/test/resources/remoteconfig-t4.properties");
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        JSONObject d = null;
        // Messages are tab-separated; the third field is the event JSON, and the last event 0
        // wins.
        for (String m : g.settle()) {
            JSONObject j = new JSONObject(m.split("\t")[2]);
            if (j.getInt("event") == 0) d = j.getJSONObject("data");
        }
        assertEquals(1, d.getInt("ret"));
        assertEquals("guest", d.getString("login_types"));
    }
}
