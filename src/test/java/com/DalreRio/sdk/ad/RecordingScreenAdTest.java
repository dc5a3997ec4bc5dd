/*
 * Turns on recording-screen mode by putting RECORDING_SCREEN "1" in the app metadata, and adds
 * this device to the test backend's white list, both before init. Init must then report screen 1.
 * Rewarded, interstitial and banner shows must succeed at once, and no MaxAdView may exist
 * anywhere in the window.
 */
package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.DalreRio.sdk.commom.DeviceInfoModel;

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
public class RecordingScreenAdTest {
    /** In recording-screen mode a white-listed device inits with screen=1 and ad shows succeed at once with no ad on screen. */
    @Test
    public void recordingModeAnswersShowsAtOnce() throws Exception {
        Game g = Game.start();
        // The metadata is changed on Robolectric's stored package info, so init reads the modified
        // value.
        shadowOf(g.activity.getPackageManager()).getInternalMutablePackageInfo(g.activity.getPackageName())
                .applicationInfo.metaData.putString("RECORDING_SCREEN", "1");
        g.backend.addWhiteDevice(DeviceInfoModel.getInstance().getDeviceID(g.activity));
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        assertEquals(1, Ads.data(g.settle(), 0).getInt("screen"));
        g.call("rewardAdShow", "unit_r", "shop", "");
        g.call("fullVideoAdShow", "unit_f", "level", "");
        g.call("pageBannerAdShow", "[{\"pname\":\"home\",\"uniondId\":\"unit_b\",\"width\":320,\"height\":50}]");
        List<String> msgs = g.settle();
        assertEquals(1, Ads.data(msgs, 2).getInt("ret"));
        // Unlike a normal rewarded show, which includes rst2 in RewardAdTest, this answer leaves
        // rst2 out.
        assertNull(Ads.data(msgs, 2).opt("rst2"));
        assertEquals(1, Ads.data(msgs, 3).getInt("ret"));
        // The count includes hidden views, so no ad view was created at all.
        assertEquals(0, Ads.views(g.activity.getWindow().getDecorView(), false).size());
    }
}
