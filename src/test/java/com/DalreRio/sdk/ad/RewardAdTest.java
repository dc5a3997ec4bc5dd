/*
 * Preloads a rewarded unit and then shows it after init. The preload must answer event 21 with ret
 * 1 and the unit id. The show must answer event 2 with ret 1, the ext value from its extras and an
 * rst2 key.
 */
package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RewardAdTest {
    /** A preloaded rewarded ad reports ready (event 21), then its show rewards the player (event 2). */
    @Test
    public void preloadThenShowRewards() throws Exception {
        Game g = Ads.init();
        g.call("rewardAdPreload", "unit_r");
        JSONObject ready = Ads.data(g.settle(), 21);
        assertEquals(1, ready.getInt("ret"));
        // The unit id comes back under the key unionId.
        assertEquals("unit_r", ready.getString("unionId"));
        g.call("rewardAdShow", "unit_r", "shop", "{\"ext\":\"e1\"}");
        JSONObject shown = Ads.data(g.settle(), 2);
        assertEquals(1, shown.getInt("ret"));
        assertEquals("e1", shown.getString("ext"));
        // Only the presence of rst2 is checked, not its value.
        assertTrue(shown.has("rst2"));
    }
}
