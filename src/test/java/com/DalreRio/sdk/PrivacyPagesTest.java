/*
 * Robolectric test that the two privacy calls open the right pages in a dialog's WebView. It also
 * holds find, a view-tree search that FullScreenWebTest uses too.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.DalreRio.sdk.netword.SdkUrlApi;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivacyPagesTest {
    /** showPrivate opens the privacy page and showUser the user agreement, each in a dialog's WebView. */
    @Test public void showsPrivacyAndUserPages() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("showPrivate");
        g.settle();
        // The privacy page URL is SDK_PRIVACY followed by "index".
        assertEquals(SdkUrlApi.SDK_PRIVACY + "index", shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // Dismissed so that the latest dialog checked next is the one opened by showUser.
        ShadowDialog.getLatestDialog().dismiss();
        g.call("showUser");
        g.settle();
        assertEquals(SdkUrlApi.SDK_PRIVACY + "user", shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /** The first view of that class under v, or null. */
    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that checks v itself before its children, so the first match in that
        // order wins.
        if (type.isInstance(v)) return type.cast(v);
        // A view that is not a ViewGroup fails the loop test at once and has no children to
        // search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
