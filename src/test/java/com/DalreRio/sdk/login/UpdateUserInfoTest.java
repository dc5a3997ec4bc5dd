/*
 * Sets a guest's display name and photo through updateUserInfo, then reads the global leaderboard
 * and checks its first entry is that user with those values; getCutoutHeight is only checked for
 * its return type.
 */
package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateUserInfoTest {
    /** updateUserInfo puts the name and photo on the backend's leaderboard user; getCutoutHeight answers an int. */
    @Test
    public void nameAndPhotoReachLeaderboard() throws Exception {
        Game g = Logins.init("");
        String uid = Logins.guest(g).getString("uid");
        g.call("updateUserInfo", "{\"displayName\":\"Ann\",\"photoUrl\":\"http://127.0.0.1/ann.png\"}");
        g.settle();
        // leaderboardQueryInit comes before leaderboardQuery, whose reply is event 17 with a data
        // array.
        g.call("leaderboardQueryInit", "global", 10, "{}");
        g.call("leaderboardQuery", "global", false);
        // Only entry 0 is read, so the guest must be the first leaderboard user.
        JSONObject me = Logins.data(g.settle(), 17).getJSONArray("data").getJSONObject(0);
        assertEquals(uid, me.getString("uid"));
        assertEquals("Ann", me.getString("name"));
        assertEquals("http://127.0.0.1/ann.png", me.getString("avatar"));
        assertTrue(g.call("getCutoutHeight", 0) instanceof Integer);
    }
}
