package com.DalreRio.sdk.commom;

import static org.junit.Assert.*;

import android.content.Context;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.statistics.FlowLeaderboardScore;
import com.DalreRio.sdk.ui.UIManager;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BaseClassesTest {
    private final Context app = DalrerioApplication.getApp();

    /** RC4 meets the published vector, undoes itself, and opens the resource dev key with the manifest key. */
    @Test
    public void rc4() {
        byte[] plain = "Plaintext".getBytes(StandardCharsets.UTF_8);
        byte[] enc = RC4.RC4Base(plain, "Key");
        assertEquals("bbf316e8d940af0ad3", RC4.encodeRC4("Plaintext", "Key"));
        assertArrayEquals(plain, RC4.RC4Base(enc, "Key"));
        assertEquals("héllo 世界", RC4.decodeRC4(RC4.encodeRC4("héllo 世界", "k"), "k"));
        String hex = app.getString(UIManager.getString(app, "flow_app_flyer_dev_key"));
        String key = RC4.decodeRC4(hex, MyCommon.getChannelXml(app, "FLOW_APP_KEY"));
        assertTrue(key, key.matches("[A-Za-z0-9]{16,}"));
    }

    /** SpUtil's empty defaults, and a leaderboard score stored as int and read back as long. */
    @Test
    public void spUtil() {
        SpUtil sp = SpUtil.getInstance();
        assertEquals("", sp.getSpData(app, "f", "k"));
        assertFalse(sp.getBoolean(app, "f", "k"));
        assertEquals(0, sp.getLong(app, "f", "k"));
        sp.saveSp(app, "login_uid", "login_uid", "f:u1");
        FlowLeaderboardScore.getInstance().setScore(1234);
        assertEquals(1234, FlowLeaderboardScore.getInstance().getScore());
        assertEquals(1234, sp.getLong(app, "f:u1_score", "f:u1_score"));
    }

    /** Manifest meta-data by name, "" for an absent one. */
    @Test
    public void channelXml() {
        assertEquals("1^gp,fb,guest^^1", MyCommon.getChannelXml(app, "APP_PARAM_1"));
        assertEquals("", MyCommon.getChannelXml(app, "NO_SUCH_KEY"));
    }

    /** Resources found by name; an unknown name gives 0 or itself, not an exception. */
    @Test
    public void uiManager() {
        assertNotEquals(0, UIManager.getLayout(app, "dalrerio_res_custom_login"));
        assertEquals("Please initialize the SDK first", UIManager.getText("flow_os_please_initialize_first"));
        assertEquals(0, UIManager.getString(app, "login fail"));
        assertEquals("login fail", UIManager.getText("login fail"));
    }
}
