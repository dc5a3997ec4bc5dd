package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.ui.fragment.CustomLogin;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {
    /** Guest login from the chooser replies event 1 with the backend's session, and getUserInfo() returns that user; a guest-only login that cannot reach the backend fails with event 1. */
    @Test
    public void guestLogin() throws Exception {
        Game g = Logins.init(",\"use_region\":true");
        JSONObject login = Logins.guest(g);
        assertEquals(1, login.getInt("ret"));
        assertEquals("local", login.getString("api_region"));
        JSONObject info = new JSONObject((String) g.call("getUserInfo"));
        assertEquals(login.getString("uid"), info.getString("uid"));
        assertEquals(login.getString("sid"), info.getString("sid"));
        FlowHwSdkManager.getInstance().getFlowAppParamEntity().setLoginParam("guest");
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:1";
        g.call("login");
        assertEquals(0, Logins.data(g.settle(), 1).getInt("ret"));
    }

    /** The chooser opened at x, y puts its panel x from the left and y from the top, in portrait and in landscape. */
    @Test
    public void chooserAtGivenPosition() throws Exception {
        Game g = Logins.init("");
        for (String orientation : new String[]{"port", "land"}) {
            RuntimeEnvironment.setQualifiers("+" + orientation);
            Bundle at = new Bundle();
            at.putInt("x", 30);
            at.putInt("y", 40);
            CustomLogin chooser = new CustomLogin();
            chooser.setBundleInfo(at);
            chooser.show(g.activity.getFragmentManager(), orientation);
            g.settle();
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) chooser.getDialog().findViewById(
                    g.activity.getResources().getIdentifier("flow_custom_login_layout", "id", g.activity.getPackageName())).getLayoutParams();
            assertEquals(orientation, 30, p.leftMargin);
            assertEquals(orientation, 40, p.topMargin);
        }
    }
}
