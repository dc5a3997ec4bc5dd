/*
 * Starts the game with a remote config whose update range holds 1.0.0, checks one
 * UpdateDialogFragment is shown and its button starts a view intent for the configured address. It
 * then reruns remote config init with a range ending at 1.0.0 and checks no second dialog appears.
 */
package com.DalreRio.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.DalreRio.sdk.ui.fragment.UpdateDialogFragment;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateDialogTest {
    /** An update range holding app 1.0.0 opens the update dialog whose button views the url; a range ending at 1.0.0 opens none. */
    @Test
    public void updateRangeOpensDialog() throws Exception {
        System.setProperty("firebase.remoteconfig", "src/test/resources/remoteconfig-t4-update.properties");
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        assertEquals(1, g.activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateDialogFragment).count());
        // tv_flow_update is the dialog's update button, found and tapped by name.
        g.tap("tv_flow_update");
        Intent view = shadowOf(g.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/t4/app", view.getDataString());
        System.setProperty("firebase.remoteconfig", "src/test/resources/remoteconfig-t4-noupdate.properties");
        // Remote config init is called again directly with a no-op callback, on the activity still
        // showing the first dialog.
        FlowFirebaseRemoteConfig.getInstance().init(g.activity, (code, msg) -> { });
        g.settle();
        // Still one: the first dialog stays and the new range adds none.
        assertEquals(1, g.activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateDialogFragment).count());
    }
}
