/*
 * Robolectric test of WebViewManager's full-screen page. It checks the loaded URL and whether the
 * "android" JavaScript bridge is present. It then follows a link to another host and checks when
 * the nav bar title is filled. Last, it closes the page through the nav bar.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.ui.webview.NavBarView;
import com.DalreRio.sdk.ui.webview.WebViewManager;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class FullScreenWebTest {
    /** The page loads under a nav bar that takes its title once loaded, with the page bridge only while on the SDK's origin; the bar's close button closes it. */
    @Test public void pageUnderNavBar() throws Exception {
        Game g = Game.start();
        // Built from SDK_PRIVACY, so this page is on the SDK's own origin and gets the bridge.
        String url = SdkUrlApi.SDK_PRIVACY + "index";
        WebViewManager.getInstance().showFullScreeWebView(g.activity, url);
        g.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        WebView web = PrivacyPagesTest.find(d.getWindow().getDecorView(), WebView.class);
        NavBarView bar = PrivacyPagesTest.find(d.getWindow().getDecorView(), NavBarView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        // Calling the client's override directly loads the foreign URL in the same WebView, and
        // the bridge is removed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertEquals("https://elsewhere.example/page", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("android"));
        // The bar's children are taken by position: 1 is the title and 3 the close button.
        // Reordering NavBarView's children breaks this test.
        TextView title = (TextView) bar.getChildAt(1);
        assertEquals("", title.getText().toString());
        // Progress 100 is what fills in the title; before that it stays empty.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(web.getTitle(), title.getText().toString());
        assertTrue(bar.getChildAt(3).performClick());
        g.settle();
        assertFalse(d.isShowing());
        // Closing removes the hosting fragment tagged fsWebView as well as hiding the dialog.
        assertNull(g.activity.getFragmentManager().findFragmentByTag("fsWebView"));
    }
}
