/*
 * Initialises a game with no login and makes one requestReview call, expecting its event 12 reply
 * to carry ret 1.
 */
package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReviewTest {
    /** requestReview runs the review flow and replies event 12. */
    @Test
    public void review() throws Exception {
        Game g = Logins.init("");
        g.call("requestReview");
        // The whole flow must finish within this one settle.
        assertEquals(1, Logins.data(g.settle(), 12).getInt("ret"));
    }
}
