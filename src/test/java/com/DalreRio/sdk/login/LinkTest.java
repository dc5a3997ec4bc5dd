package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.DalreRio.sdk.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LinkTest {
    /** A cancelled Google sign-in fails and frees the login; customLogin("2") signs in (event 1), link("fb") adds Facebook (event 8), getLinkedList lists both. */
    @Test
    public void googleThenLinkFacebook() throws Exception {
        Game g = Logins.init("");
        g.call("customLogin", "2");
        g.settle();
        assertEquals(g.activity.getString(R.string.flow_os_sign_in_cancel), Logins.data(Logins.answer(g, new Intent()), 1).getString("msg"));
        g.call("customLogin", "2");
        g.settle();
        Intent google = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code1");
        assertEquals(1, Logins.data(Logins.answer(g, google), 1).getInt("ret"));
        g.call("link", "fb", false);
        g.settle();
        Intent fb = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb1").putExtra(LoginManager.EXTRA_TOKEN, "tok1");
        assertEquals(1, Logins.data(Logins.answer(g, fb), 8).getInt("ret"));
        assertEquals("gp,fb", g.call("getLinkedList"));
        g.call("link", "gp", false);
        assertEquals("no need to link", Logins.data(g.settle(), 8).getString("msg"));
    }
}
