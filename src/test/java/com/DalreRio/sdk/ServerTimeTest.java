package com.DalreRio.sdk;

import static org.junit.Assert.*;

import com.DalreRio.sdk.netword.SdkUrlApi;

import example.Game;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerTimeTest {
    /** getTime answers event 18 with the server's clock, and a failure when the server is gone. */
    @Test
    public void getTime() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("getTime");
        JSONObject t = ev(g.settle(), 18);
        assertEquals(t.toString(), 1, t.getInt("ret"));
        assertEquals(System.currentTimeMillis() / 1000.0, t.getLong("time"), 5);
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:1";
        g.call("getTime");
        t = ev(g.settle(), 18);
        assertEquals(0, t.getInt("ret"));
        assertFalse(t.has("time"));
    }

    public static JSONObject ev(List<String> msgs, int n) throws Exception {
        for (String m : msgs) {
            JSONObject o = new JSONObject(m.substring(m.indexOf('{')));
            if (o.getInt("event") == n) return o.optJSONObject("data");
        }
        throw new AssertionError("no event " + n + " in " + msgs);
    }
}
