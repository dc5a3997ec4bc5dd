/*
 * Gives the ad tests three helpers. The first is an initialised game with the privacy dialog
 * turned off. The second looks up the data object of event N in bridge messages. The third
 * collects every MaxAdView under a view, optionally only those on screen.
 */
package com.DalreRio.sdk.ad;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;

import example.Game;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Shared bits of the ad tests: an initialised game, the data of event N, the ad views on screen. */
class Ads {
    static Game init() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        return g;
    }

    /**
     * Unlike the event helpers in the other tests, it returns null when no message has that event,
     * so a caller that reads from the result fails with a NullPointerException.
     */
    static JSONObject data(List<String> msgs, int event) throws Exception {
        for (String m : msgs) {
            JSONObject o = new JSONObject(m.substring(m.lastIndexOf('\t') + 1));
            if (o.getInt("event") == event) return o.getJSONObject("data");
        }
        return null;
    }

    /**
     * Walks the tree depth first, in child order. Once a MaxAdView is reached, its children are
     * not searched. With shownOnly, a MaxAdView that isShown reports false for is left out, and
     * the search does not go inside it either.
     */
    static List<MaxAdView> views(View v, boolean shownOnly) {
        List<MaxAdView> out = new ArrayList<>();
        if (v instanceof MaxAdView && (!shownOnly || v.isShown())) out.add((MaxAdView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), shownOnly));
        return out;
    }
}
