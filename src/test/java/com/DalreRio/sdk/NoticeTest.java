/*
 * Robolectric test of the login notice dialog. The stub backend returns a notice, a guest login is
 * done through the login dialog, and the test checks both the notice's text and its OK button.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class NoticeTest {
    /** A login reply with a notice shows it to the player; OK closes it. */
    @Test public void loginNoticeShowsAndCloses() throws Exception {
        Game g = Game.start();
        // The notice contains HTML markup, which the dialog shows as plain text.
        g.backend.setNotice("<b>Server maintenance</b> at noon");
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("login");
        g.settle();
        // Taps the guest button of the login dialog opened by the login call.
        assertTrue(g.tap("flow_custom_guest_login"));
        // ret 1 on event 1 confirms the login succeeded before the notice is checked.
        assertEquals(1, StartTest.event(g.settle(), 1).getInt("ret"));
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d.findViewById(g.activity.getResources().getIdentifier("tv_flow_notice_content", "id", g.activity.getPackageName()));
        // The <b> tags are gone from the shown text, leaving only the words.
        assertEquals("Server maintenance at noon", text.getText().toString());
        assertTrue(g.tap("tv_flow_notice_ok"));
        g.settle();
        assertFalse(d.isShowing());
    }
}
