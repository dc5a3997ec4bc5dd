/*
 * Shows interstitials after init and counts the ProgressDialogs opened along the way. With
 * skipLoading, none may open; without it, exactly one opens and is closed by the end. It then
 * preloads a unit and uses reflection to mark the cached ad as not ready. The show must still
 * answer ret 1, which means the ad was loaded again.
 */
package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;

import com.DalreRio.sdk.ad.model.admodel.FlowSdkInterstitialAd;
import com.DalreRio.sdk.entity.FlowApplovinInterstitialAdEntity;
import com.applovin.mediation.ads.MaxInterstitialAd;

import example.Game;

import java.lang.reflect.Field;
import java.util.Map;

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
    /** An interstitial show answers event 3; skipLoading keeps the loading dialog away, without it the dialog comes and goes; an expired preload is reloaded. */
    @Test
    @SuppressWarnings("unchecked")
    public void showAnswersAndSkipLoadingSkipsDialog() throws Exception {
        Game g = Ads.init();
        // skipLoading is passed as the string "true" inside the extras JSON.
        g.call("fullVideoAdShow", "unit_f", "level", "{\"skipLoading\":\"true\"}");
        assertEquals(0, loadings());
        assertEquals(1, Ads.data(g.settle(), 3).getInt("ret"));
        g.call("fullVideoAdShow", "unit_f", "level", "");
        // loadings counts every dialog shown so far, so a change from 0 to 1 means this show
        // opened one loading dialog.
        assertEquals(1, loadings());
        assertEquals(1, Ads.data(g.settle(), 3).getInt("ret"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A preloaded ad that stopped being ready (expired) is loaded again and shown.
        g.call("fullVideoAdPreload", "unit_g");
        g.settle();
        // The unit-to-entity map is a static field, so map.get(null) reads it without an instance;
        // it is keyed by the unit id given to the preload.
        Field map = FlowSdkInterstitialAd.class.getDeclaredField("interstitialAdEntityHashMap");
        map.setAccessible(true);
        MaxInterstitialAd ad = ((Map<String, FlowApplovinInterstitialAdEntity>) map.get(null)).get("unit_g").getMaxInterstitialAd();
        // ready is declared on the superclass of the ad's runtime class; setting it to false makes
        // the preloaded ad look expired.
        Field ready = ad.getClass().getSuperclass().getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(ad, false);
        g.call("fullVideoAdShow", "unit_g", "level", "{\"skipLoading\":\"true\"}");
        assertEquals(1, Ads.data(g.settle(), 3).getInt("ret"));
    }

    /**
     * Counts the ProgressDialogs among all dialogs Robolectric has recorded as shown during the
     * test.
     */
    private static long loadings() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }
}
