package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FullVideoAdTest {
    /** An interstitial show answers event 3; skipLoading keeps the loading dialog away, without it the dialog comes and goes. */
    @Test
    public void showAnswersAndSkipLoadingSkipsDialog() throws Exception {
        Game g = Ads.init();
        g.call("fullVideoAdShow", "unit_f", "level", "{\"skipLoading\":\"true\"}");
        assertEquals(0, loadings());
        assertEquals(1, Ads.data(g.settle(), 3).getInt("ret"));
        g.call("fullVideoAdShow", "unit_f", "level", "");
        assertEquals(1, loadings());
        assertEquals(1, Ads.data(g.settle(), 3).getInt("ret"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static long loadings() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }
}
