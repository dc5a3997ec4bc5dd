/*
 * Compares two login replies for one guest, the first from the chooser and the second from
 * customLoginToken with no screen to tap.
 */
package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
public class TokenLoginTest {
    /** After a login, customLoginToken logs the same user in again with a new backend session (event 1). */
    @Test
    public void loginAgainWithToken() throws Exception {
        Game g = Logins.init(",\"use_region\":true");
        JSONObject first = Logins.guest(g);
        // Nothing is tapped or answered before settle.
        g.call("customLoginToken");
        JSONObject again = Logins.data(g.settle(), 1);
        assertEquals(1, again.getInt("ret"));
        assertEquals(first.getString("uid"), again.getString("uid"));
        // A changed sid shows the backend opened a new session instead of reusing the first.
        assertNotEquals(first.getString("sid"), again.getString("sid"));
    }
}
