/*
 * Calls the rewarded and interstitial shows before any init. Both must answer with the app's
 * "please initialize first" string, the rewarded one on event 2 and the interstitial on event 3.
 */
package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;

import example.Game;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdBeforeInitTest {
    /** Ad shows before init fail with the "please initialize first" text. */
    @Test
    public void showsBeforeInitAskForInit() throws Exception {
        Game g = Game.start();
        g.call("rewardAdShow", "unit_r", "shop", "");
        g.call("fullVideoAdShow", "unit_f", "level", "");
        List<String> msgs = g.settle();
        // The expected text is read from the app resources, so the check follows whatever that
        // string resource holds.
        String text = g.activity.getString(com.DalreRio.sdk.R.string.flow_os_please_initialize_first);
        assertEquals(text, Ads.data(msgs, 2).getString("msg"));
        assertEquals(text, Ads.data(msgs, 3).getString("msg"));
        // Only the interstitial answer's ret is checked, and it must be 0.
        assertEquals(0, Ads.data(msgs, 3).getInt("ret"));
    }
}
