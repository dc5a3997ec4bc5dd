/*
 * Drives cloud save through one game. A save is refused before any account; after a Google
 * sign-in, an empty read, a save and a read back follow. The stored blob is then overwritten with
 * raw bytes. Last, a new key is read and saved against a local server answering HTML. Reads reply
 * with event 11 and saves with event 10.
 */
package com.DalreRio.sdk.storage;

import static com.DalreRio.sdk.ServerTimeTest.ev;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpServer;

import example.Game;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudSaveTest {
    /** Cloud save needs a Google/Facebook account; then nothing saved reads as "", a save reads back, a corrupted blob fails its CRC, a storage-url reply with no JSON fails read and save. */
    @Test
    public void saveAndRead() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("remoteDataSave", "r1", "{}");
        // The expected ret 2 is the refusal with no account logged in.
        assertEquals(2, ev(g.settle(), 10).getInt("ret"));
        g.call("customLogin", "2");
        g.settle();
        Intent signIn = shadowOf(g.activity).getNextStartedActivityForResult().intent;
        shadowOf(g.activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code"));
        assertEquals(1, ev(g.settle(), 1).getInt("ret"));
        g.call("remoteDataRead", "r1");
        JSONObject r = ev(g.settle(), 11);
        assertEquals(r.toString(), "", r.getString("data"));
        g.call("remoteDataSave", "r1", "{\"lv\":3,\"name\":\"Ann\"}");
        assertEquals(1, ev(g.settle(), 10).getInt("ret"));
        g.call("remoteDataRead", "r1");
        assertEquals("{\"lv\":3,\"name\":\"Ann\"}", ev(g.settle(), 11).getString("data"));
        // The upload url for r1 is kept in preferences under put_url, the login uid and the key;
        // the part before the separator is the url.
        String key = "put_url," + SpUtil.getInstance().getSpData(g.activity, "login_uid", "login_uid") + ",r1";
        String url = SpUtil.getInstance().getSpData(g.activity, key, key).split("FLOW!APP@#")[0];
        // Putting eight raw bytes straight to that url replaces the saved blob without going
        // through the SDK.
        new OkHttpClient().newCall(new Request.Builder().url(url).put(RequestBody.create(null, new byte[]{1, 2, 3, 4, 5, 6, 7, 8})).build()).execute().close();
        g.call("remoteDataRead", "r1");
        r = ev(g.settle(), 11);
        assertEquals(r.toString(), "load data fail", r.getString("msg"));
        // A loopback server on a free port answers every path with 200 and a six-byte HTML body.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", x -> { x.sendResponseHeaders(200, 6); x.getResponseBody().write("<html>".getBytes()); x.close(); });
        s.start();
        // Pointing SDK_DOMAIN at it sends the storage-url requests for the unused key r2 to this
        // server.
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:" + s.getAddress().getPort();
        g.call("remoteDataRead", "r2");
        assertEquals(0, ev(g.settle(), 11).getInt("ret"));
        g.call("remoteDataSave", "r2", "{}");
        assertEquals(0, ev(g.settle(), 10).getInt("ret"));
        s.stop(0);
    }
}
