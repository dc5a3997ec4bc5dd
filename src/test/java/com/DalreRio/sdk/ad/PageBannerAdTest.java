package com.DalreRio.sdk.ad;

import static org.junit.Assert.assertEquals;

import android.view.View;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PageBannerAdTest {
    /** Two banners then one leave one on screen; one dropped while loading stays hidden unless asked for again; a dropped one comes back. */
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
        g.call("pageBannerAdShow", "[" + a + "," + c + "]");
        g.call("pageBannerAdShow", "[" + a + "]");
        g.settle();
        assertEquals(1, Ads.views(root, true).size());
        g.call("pageBannerAdShow", "[" + a + "," + d + "]");
        g.call("pageBannerAdShow", "[" + a + "]");
        g.call("pageBannerAdShow", "[" + a + "," + b + "," + d + "]");
        g.settle();
        assertEquals(3, Ads.views(root, true).size());
    }

    private static String b(String pname, int index) {
        return "{\"pname\":\"" + pname + "\",\"uniondId\":\"unit_b\",\"index\":" + index + ",\"width\":320,\"height\":50,\"y\":" + index * 60 + "}";
    }
}
