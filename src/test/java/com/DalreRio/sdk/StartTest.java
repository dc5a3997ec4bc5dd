/*
 * Starts the game harness and checks the Android state it sets up. Then it makes two init calls.
 * The first has an empty appv and must produce no messages. The second uses "1.0.0", and its event
 * 0 must report ret 1, a non-empty device id, the appv it was given, the SDK version and guest as
 * the login type.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    /** The app and activity come up as Android starts them; init with no appv is silent, then init answers with the device and login types. */
    @Test public void startsAndInits() throws Exception {
        Game g = Game.start();
        assertTrue(g.activity.getApplication() instanceof DalrerioApplication);
        assertTrue(g.activity.isResumed());
        // The started activity must be the same object that UnityPlayer holds as current.
        assertSame(g.activity, UnityPlayer.currentActivity);
        g.call("init", "Obj", "", "{\"hide_sdk_privacy\":true}");
        // An empty appv makes init send nothing back at all, not even a failure.
        assertTrue(g.settle().isEmpty());
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        JSONObject d = event(g.settle(), 0);
        assertEquals(1, d.getInt("ret"));
        assertFalse(d.getString("did").isEmpty());
        assertEquals("1.0.0", d.getString("appv"));
        assertEquals(DalrerioApplication.getSdkV(), d.getString("sdkv"));
        assertEquals("guest", d.getString("login_types"));
    }

    /**
     * Each message ends with its JSON after the last tab, so parsing starts there. It returns the
     * data of the first message with event n and throws, listing every message, when none has it.
     * PrivacyTest calls it too.
     */
    static JSONObject event(List<String> msgs, int n) throws Exception {
        for (String m : msgs) {
            JSONObject j = new JSONObject(m.substring(m.lastIndexOf('\t') + 1));
            if (j.getInt("event") == n) return j.getJSONObject("data");
        }
        throw new AssertionError("no event " + n + " in " + msgs);
    }
}
