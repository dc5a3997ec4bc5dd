/*
 * Takes one game through account linking: Google sign-in after a cancelled try, linking Facebook,
 * a refused second Google link, a direct Google model login that must fail, and a guest linking
 * that Facebook account with switching on. Each sign-in screen is answered through Logins.answer.
 */
package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.DalreRio.sdk.R;
import com.DalreRio.sdk.login.manager.SwitchAccountManager;
import com.DalreRio.sdk.login.model.GoogleLoginModel;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LinkTest {
    /** Guest-only: nothing to link. A cancelled Google sign-in fails and frees the login; customLogin("2") signs in (event 1), link("fb") adds Facebook (event 8), getLinkedList lists both;
     *  a link-mode Google login that cannot link fails; a guest linking that Facebook with switching on ends with the backend's answer (event 8, ret 1). */
    @Test
    public void googleThenLinkFacebook() throws Exception {
        Game g = Logins.init(",\"use_region\":true");
        assertEquals("", SwitchAccountManager.getInstance().getLinkList());
        g.call("customLogin", "2");
        g.settle();
        // An empty result Intent stands for the player cancelling; the reply must carry the
        // sign-in-cancel text.
        assertEquals(g.activity.getString(R.string.flow_os_sign_in_cancel), Logins.data(Logins.answer(g, new Intent()), 1).getString("msg"));
        g.call("customLogin", "2");
        g.settle();
        Intent google = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code1");
        assertEquals(1, Logins.data(Logins.answer(g, google), 1).getInt("ret"));
        // The third argument is false here and true in the last step, where switching is on.
        g.call("link", "fb", false);
        g.settle();
        Intent fb = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb1").putExtra(LoginManager.EXTRA_TOKEN, "tok1");
        assertEquals(1, Logins.data(Logins.answer(g, fb), 8).getInt("ret"));
        // Order follows linking: Google first, then Facebook.
        assertEquals("gp,fb", g.call("getLinkedList"));
        // Google is already linked, so the reply comes at once with no screen to answer.
        g.call("link", "gp", false);
        assertEquals("no need to link", Logins.data(g.settle(), 8).getString("msg"));
        List<Integer> codes = new ArrayList<>();
        // Called on the model directly with false while Google is linked; only code 0 may reach
        // the callback.
        GoogleLoginModel.getInstance().login(g.activity, false, new DalrerioLoginCallback() {
            @Override public void onChargeFinished(int i, JSONObject o) {}
            @Override public void onLoginFinished(int i, JSONObject o) { codes.add(i); }
        });
        g.settle();
        assertEquals(List.of(0), codes);
        g.call("logout");
        g.settle();
        Logins.guest(g);
        g.call("link", "fb", true);
        g.settle();
        // Two activities are started for a result in turn and each gets the same Facebook answer;
        // event 8 is read from the second.
        Logins.answer(g, fb);
        assertEquals(1, Logins.data(Logins.answer(g, fb), 8).getInt("ret"));
    }
}
