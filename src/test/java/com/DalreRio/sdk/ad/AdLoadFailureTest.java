/*
 * After a normal init, asks for ads with an empty unit id. The preload answers event 21 with ret
 * 2. Each show answers ret 0 with the load-failure string, and the loading dialog is closed again.
 */
package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.DalreRio.sdk.R;

import example.Game;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdLoadFailureTest {
    /** Failed loads answer with ret 0 and the load-failure text, close the loading dialog and leave the unit free for a retry. */
    @Test
    public void failedLoadsAnswerAndFreeTheUnit() throws Exception {
        Game g = Ads.init();
        String text = g.activity.getString(R.string.flow_os_load_ad_fail_msg3);
        g.call("rewardAdPreload", "");
        // ret 2 here is the preload failure value for an empty unit, unlike the ret 1 a successful
        // preload gives.
        assertEquals(2, Ads.data(g.settle(), 21).getInt("ret"));
        // Two rounds: the second gets the same answers only if the first failure released the
        // units for another try.
        for (int i = 0; i < 2; i++) {
            g.call("rewardAdShow", "", "shop", "{\"ext\":\"e1\"}");
            g.call("fullVideoAdShow", "", "level", "");
            List<String> msgs = g.settle();
            JSONObject reward = Ads.data(msgs, 2), full = Ads.data(msgs, 3);
            assertEquals(0, reward.getInt("ret"));
            assertEquals(text, reward.getString("msg"));
            // Even a failed rewarded show echoes ext from its extra JSON.
            assertEquals("e1", reward.getString("ext"));
            assertEquals(0, full.getInt("ret"));
            assertEquals(text, full.getString("msg"));
            // The most recent dialog, the one shown during the attempt, must be closed by the time
            // settle returns.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
