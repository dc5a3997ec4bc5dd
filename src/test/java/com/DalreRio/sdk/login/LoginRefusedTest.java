package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.DalreRio.sdk.R;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginRefusedTest {
    /** Login before init asks for init; after a failed login, calls that need one are refused; link before login asks for login; a second login while one runs is refused. */
    @Test
    public void refused() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "");
        g.call("login");
        assertEquals(g.activity.getString(R.string.flow_os_please_initialize_first), Logins.data(g.settle(), 1).getString("msg"));
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("customLogin", "2");
        g.settle();
        Logins.answer(g, new Intent());
        g.call("socialInviteCount", "invite");
        assertEquals(g.activity.getString(R.string.flow_os_please_initialize_first), Logins.data(g.settle(), 15).getString("msg"));
        g.call("link", "fb", false);
        assertEquals("Please login first", Logins.data(g.settle(), 8).getString("msg"));
        g.call("login");
        g.call("login");
        assertEquals(g.activity.getString(R.string.flow_os_do_not_login_again), Logins.data(g.settle(), 1).getString("msg"));
    }
}
