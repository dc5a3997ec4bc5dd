/*
 * Logs a guest in, out and in again in one game, checking the logout reply, that getUserInfo then
 * answers an empty string, and that the second login keeps the first uid.
 */
package com.DalreRio.sdk.login;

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
public class LogoutTest {
    /** Logout replies event 9 and drops the user info; a guest login again comes back as the same user. */
    @Test
    public void logoutAndBack() throws Exception {
        Game g = Logins.init("");
        String uid = Logins.guest(g).getString("uid");
        g.call("logout");
        assertEquals(1, Logins.data(g.settle(), 9).getInt("ret"));
        // An empty string, not JSON, is the answer when no user is logged in.
        assertEquals("", g.call("getUserInfo"));
        JSONObject again = Logins.guest(g);
        assertEquals(1, again.getInt("ret"));
        assertEquals(uid, again.getString("uid"));
    }
}
