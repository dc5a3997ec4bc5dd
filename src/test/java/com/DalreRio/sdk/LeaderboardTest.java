/*
 * Drives the SDK through Game's call bridge. It initialises, logs in, submits a score, and queries
 * the board before and after leaderboardQueryInit. It then points SDK_DOMAIN at a local server
 * that answers with HTML. Each query's answer is read as event 17 from what settle returns.
 */
package com.DalreRio.sdk;

import static com.DalreRio.sdk.ServerTimeTest.ev;
import static org.junit.Assert.*;

import com.DalreRio.sdk.netword.SdkUrlApi;
import com.sun.net.httpserver.HttpServer;

import example.Game;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LeaderboardTest {
    /** A submitted score comes back ranked from the global board (event 17); a board not initialised is refused, a reply with no JSON fails. */
    @Test
    public void scoreThenQuery() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("customLogin", "4");
        // Event 1 is the login result, and its uid is expected on the ranked row later.
        String uid = ev(g.settle(), 1).getString("uid");
        g.call("leaderboardScore", "42");
        g.settle();
        g.call("leaderboardQuery", "global", "false");
        // Before leaderboardQueryInit the query is refused with ret 0.
        assertEquals(0, ev(g.settle(), 17).getInt("ret"));
        g.call("leaderboardQueryInit", "global", "10", "{}");
        g.call("leaderboardQuery", "global", "false");
        JSONObject q = ev(g.settle(), 17);
        JSONArray rows = q.getJSONArray("data");
        // The whole reply is used as the failure message, so a wrong row count shows what came
        // back.
        assertEquals(q.toString(), 1, rows.length());
        assertEquals(uid, rows.getJSONObject(0).getString("uid"));
        assertEquals(42, rows.getJSONObject(0).getLong("score"));
        assertEquals(1, rows.getJSONObject(0).getInt("rank"));
        // Port 0 lets the system choose a free port on loopback.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The length 6 matches the six bytes of "<html>", a body that is not JSON.
        s.createContext("/", x -> { x.sendResponseHeaders(200, 6); x.getResponseBody().write("<html>".getBytes()); x.close(); });
        s.start();
        // SDK_DOMAIN is read at each request, so the next query goes to this server.
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:" + s.getAddress().getPort();
        g.call("leaderboardQuery", "global", "false");
        assertEquals(0, ev(g.settle(), 17).getInt("ret"));
        s.stop(0);
    }
}
