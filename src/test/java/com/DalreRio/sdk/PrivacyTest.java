/*
 * Runs a first init with no hide_sdk_privacy option. The "protocol" fragment must hold back the
 * init answer until its agree button is tapped. After the tap, event 0 arrives with ret 1, the
 * fragment is removed and the agreement is stored in shared preferences.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;

import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.ui.fragment.ProtocolView1;
import com.DalreRio.sdk.ui.fragment.StartProtocolFragment;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivacyTest {
    /** First run: init waits on the privacy dialog; agreeing finishes init and is remembered. */
    @Test public void agreeingContinuesInit() throws Exception {
        Game g = Game.start();
        // The empty third argument leaves out hide_sdk_privacy, which is what makes the privacy
        // fragment appear.
        g.call("init", "Obj", "1.0.0", "");
        // No messages at all means init is still waiting on the dialog and has not answered yet.
        assertTrue(g.settle().isEmpty());
        assertTrue(g.activity.getFragmentManager().findFragmentByTag("protocol") instanceof ProtocolView1);
        // tap's result is asserted so that a missing agree button fails here instead of in the
        // later checks.
        assertTrue(g.tap("tv_private_ok"));
        assertEquals(1, StartTest.event(g.settle(), 0).getInt("ret"));
        assertNull(g.activity.getFragmentManager().findFragmentByTag("protocol"));
        assertTrue(SpUtil.getInstance().getBoolean(g.activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
    }
}
