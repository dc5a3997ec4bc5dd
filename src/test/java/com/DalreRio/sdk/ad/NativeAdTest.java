/*
 * Runs an MREC unit through preload, show and close, and counts MaxAdViews in the window's view
 * tree after each settle. It fires a display failure through the view's private listener. A new
 * preload and show must then add a second visible view, placed at the margins the show asked for.
 * A show and close of another unit, with no settle between them, must leave the count unchanged.
 */
package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import example.Game;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NativeAdTest {
    /** A preloaded MREC shows in the activity and its close removes it; a failed display frees the unit for a new load; a show or close while loading holds. */
    @Test
    public void preloadShowCloseAndDisplayFailure() throws Exception {
        Game g = Ads.init();
        View root = g.activity.getWindow().getDecorView();
        g.call("nativeAdPreload", "unit_m", "300", "250");
        g.settle();
        // Preloading alone must add no ad view, not even a hidden one.
        assertEquals(0, Ads.views(root, false).size());
        // The arguments are unit, placement, width 300, height 250, then the left and top margins
        // 10 and 20.
        g.call("nativeAdShow", "unit_m", "home", "300", "250", "10", "20");
        g.settle();
        assertEquals(1, Ads.views(root, true).size());
        g.call("nativeAdClose", "unit_m", "home");
        g.settle();
        // The count includes hidden views, so after close the view has been removed from the tree,
        // not just hidden.
        assertEquals(0, Ads.views(root, false).size());

        g.call("nativeAdShow", "unit_m", "home", "300", "250", "10", "20");
        g.settle();
        MaxAdView failed = Ads.views(root, true).get(0);
        // The listener is a private field of MaxAdView, read by reflection so the test can call
        // the display failure itself.
        Field f = MaxAdView.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((MaxAdViewAdListener) f.get(failed)).onAdDisplayFailed(new MaxAd(MaxAdFormat.MREC, "home"), new MaxError(-1, "display"));
        g.call("nativeAdPreload", "unit_m", "300", "250");
        g.call("nativeAdShow", "unit_m", "home", "300", "250", "10", "20");
        g.settle();
        // Two visible views: the view whose display failed is still in the tree, and the new load
        // added another, so the failure released the unit.
        assertEquals(2, Ads.views(root, true).size());
        // Index 1 is the view that comes later in child order, which is the new one.
        MarginLayoutParams late = (MarginLayoutParams) Ads.views(root, true).get(1).getLayoutParams();
        assertEquals(10, late.leftMargin);
        assertEquals(20, late.topMargin);

        // Close is called before settle, while unit_n is still loading; the unchanged count of 2
        // shows that unit_n never appears.
        g.call("nativeAdShow", "unit_n", "home", "300", "250", "10", "20");
        g.call("nativeAdClose", "unit_n", "home");
        g.settle();
        assertEquals(2, Ads.views(root, true).size());
    }
}
