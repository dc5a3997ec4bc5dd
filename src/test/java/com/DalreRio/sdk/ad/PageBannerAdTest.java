/*
 * Sends pageBannerAdShow lists of banners and counts the visible MaxAdViews after each settle. The
 * count follows the most recent list, even when earlier lists were still loading. Next it fires a
 * load failure through a view's private listener: the view hides at once, and after five seconds
 * of looper time the retry restores the latest list. Last, the activity is recreated, and the new
 * one must show the cached banner.
 */
package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.unity3d.player.UnityPlayer;

import example.Game;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PageBannerAdTest {
    /** Two banners then one leave one on screen; one dropped while loading stays hidden unless asked for again; a dropped one comes back;
     *  a failed load leaves the screen and its retry follows the latest list; a new activity gets the cached banner. */
    @Test
    public void latestListDecidesWhatShows() throws Exception {
        Game g = Ads.init();
        View root = g.activity.getWindow().getDecorView();
        String a = b("home", 0), b = b("home", 1), c = b("shop", 0), d = b("shop", 1);
        g.call("pageBannerAdShow", "[" + a + "," + b + "]");
        g.settle();
        assertEquals(2, Ads.views(root, true).size());
        g.call("pageBannerAdShow", "[" + a + "]");
        g.settle();
        assertEquals(1, Ads.views(root, true).size());
        // c is requested and then dropped by the next call before settle, so it must not appear.
        g.call("pageBannerAdShow", "[" + a + "," + c + "]");
        g.call("pageBannerAdShow", "[" + a + "]");
        g.settle();
        assertEquals(1, Ads.views(root, true).size());
        // d is dropped and then requested again by a third call, and b comes back too, so three
        // banners show.
        g.call("pageBannerAdShow", "[" + a + "," + d + "]");
        g.call("pageBannerAdShow", "[" + a + "]");
        g.call("pageBannerAdShow", "[" + a + "," + b + "," + d + "]");
        g.settle();
        assertEquals(3, Ads.views(root, true).size());

        MaxAdView failed = Ads.views(root, true).get(0);
        Field f = MaxAdView.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((MaxAdViewAdListener) f.get(failed)).onAdLoadFailed("unit_b", new MaxError(204, "No fill"));
        // The failed banner is hidden immediately, without waiting for settle.
        assertFalse(failed.isShown());
        // Moving the main looper clock forward 5 seconds runs the retry that follows the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        g.settle();
        // The retry brings back all three banners of the latest list.
        assertEquals(3, Ads.views(root, true).size());

        // After recreate, g.activity is the old activity, so the next count looks at
        // UnityPlayer.currentActivity instead.
        g.controller.recreate();
        g.call("pageBannerAdShow", "[" + a + "]");
        g.settle();
        assertEquals(1, Ads.views(UnityPlayer.currentActivity.getWindow().getDecorView(), true).size());
    }

    /**
     * Builds one banner entry. Every entry uses unit_b at 320 by 50, with y equal to index times
     * 60; for example, index 1 gives y 60.
     */
    private static String b(String pname, int index) {
        return "{\"pname\":\"" + pname + "\",\"uniondId\":\"unit_b\",\"index\":" + index + ",\"width\":320,\"height\":50,\"y\":" + index * 60 + "}";
    }
}
