/*
 * Checks the getTime bridge call against three servers, reading each answer from event 18. The
 * first is the normal test backend, which must give ret 1 and a time in seconds. The second is a
 * loopback port with nothing listening. The third is a local HttpServer that returns HTML. Only
 * the first may succeed; the others must give ret 0.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;

import com.DalreRio.sdk.netword.SdkUrlApi;
import com.sun.net.httpserver.HttpServer;

import example.Game;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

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
    /** getTime answers event 18 with the server's clock, and a failure when the server is gone, replies with no JSON or drops the reply midway. */
    @Test
    public void getTime() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("getTime");
        JSONObject t = ev(g.settle(), 18);
        assertEquals(t.toString(), 1, t.getInt("ret"));
        // time is in seconds, so the test clock is divided by 1000; the delta of 5 lets the two
        // differ by up to five seconds.
        assertEquals(System.currentTimeMillis() / 1000.0, t.getLong("time"), 5);
        // Port 1 on loopback has no listener here, so the request cannot connect.
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:1";
        g.call("getTime");
        t = ev(g.settle(), 18);
        assertEquals(0, t.getInt("ret"));
        // A failed answer must leave out the time key entirely.
        assertFalse(t.has("time"));
        AtomicInteger n = new AtomicInteger();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The first request gets a length of 6 and the six bytes of "<html>", a complete reply
        // that is not JSON. Later requests are promised 60 bytes but get the same 6 before the
        // exchange closes, so the reply is cut short.
        s.createContext("/", x -> { x.sendResponseHeaders(200, n.getAndIncrement() == 0 ? 6 : 60); x.getResponseBody().write("<html>".getBytes()); x.close(); });
        s.start();
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:" + s.getAddress().getPort();
        // Two rounds cover both kinds of reply, and each must answer ret 0.
        for (int i = 0; i < 2; i++) {
            g.call("getTime");
            assertEquals(0, ev(g.settle(), 18).getInt("ret"));
        }
        s.stop(0);
    }

    /**
     * Parses each message from its first brace. It returns the data of the first message whose
     * event equals n, or null if that message has no data object. It throws, listing all messages,
     * when none matches.
     */
    public static JSONObject ev(List<String> msgs, int n) throws Exception {
        for (String m : msgs) {
            JSONObject o = new JSONObject(m.substring(m.indexOf('{')));
            if (o.getInt("event") == n) return o.optJSONObject("data");
        }
        throw new AssertionError("no event " + n + " in " + msgs);
    }
}
