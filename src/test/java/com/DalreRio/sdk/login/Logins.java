package com.DalreRio.sdk.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import example.Game;

import org.json.JSONObject;

import java.util.List;

/** Shared bits of the login tests: an initialised game, the data of the last event N, a guest login, a sign-in answer. */
class Logins {
    static Game init(String options) throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true" + options + "}");
        g.settle();
        return g;
    }

    static JSONObject data(List<String> msgs, int event) throws Exception {
        JSONObject got = null;
        for (String m : msgs) {
            JSONObject o = new JSONObject(m.substring(m.lastIndexOf('\t') + 1));
            if (o.getInt("event") == event) got = o.getJSONObject("data");
        }
        return got;
    }

    static JSONObject guest(Game g) throws Exception {
        g.call("login");
        g.settle();
        assertTrue(g.tap("flow_custom_guest_login"));
        return data(g.settle(), 1);
    }

    /** The player finishes the activity the SDK started for a result with this answer. */
    static List<String> answer(Game g, Intent result) {
        Intent asked = shadowOf(g.activity).getNextStartedActivityForResult().intent;
        shadowOf(g.activity).receiveResult(asked, Activity.RESULT_OK, result);
        return g.settle();
    }
}
