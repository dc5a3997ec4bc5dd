/*
 * Robolectric test of the platform exit dialog. The dialog is opened twice and answered once with
 * each button, and the callback's codes are collected across both rounds.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class ExitTest {
    /** The exit dialog closes on either button; only "exit" reaches the callback, with code 1. */
    @Test public void exitDialogAnswers() throws Exception {
        Game g = Game.start();
        List<Integer> codes = new ArrayList<>();
        // Cancel is tapped first, so the one code that is finally expected must come from the OK
        // button.
        for (String button : new String[]{"tv_private_cancel", "tv_private_ok"}) {
            // A new callback is passed each round, and all of them add to the same list.
            DalrerioPlatform.getInstance().exit(g.activity, (code, msg) -> codes.add(code));
            g.settle();
            assertTrue(g.tap(button));
            g.settle();
            // The dialog must be hidden after each tap, whichever button was used.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(List.of(1), codes);
    }
}
