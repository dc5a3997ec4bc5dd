/*
 * Calls chargeProducts with two known ids and one unknown one. Event 19 must list only the two
 * known products, with store price and currency, and without assuming any order. chargeCurrency
 * must answer event 4 with USD.
 */
package com.DalreRio.sdk.buy;

import static org.junit.Assert.assertEquals;

import example.Game;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargeProductsTest {
    /**
     * Parses each message from its first brace and returns the data of the first message whose
     * event matches. It throws, listing all messages, when none does.
     */
    static JSONObject event(List<String> msgs, int n) throws Exception {
        for (String m : msgs) {
            JSONObject j = new JSONObject(m.substring(m.indexOf('{')));
            if (j.getInt("event") == n) return j.optJSONObject("data");
        }
        throw new AssertionError("no event " + n + " in " + msgs);
    }

    /** chargeProducts answers 19 with the store prices of known ids (inapp and subs); chargeCurrency answers 4 with the currency. */
    @Test
    public void productsAndCurrency() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("chargeProducts", "[\"coins_500\",\"vip_month\",\"nope\"]");
        // The product list is nested under data inside the event's data object.
        JSONArray data = event(g.settle(), 19).getJSONArray("data");
        // The unknown id "nope" is left out rather than returned empty, so the list has two
        // entries.
        assertEquals(2, data.length());
        JSONObject a = data.getJSONObject(0), b = data.getJSONObject(1);
        // The two products may come back in either order, so each is picked out by productId.
        JSONObject coins = a.getString("productId").equals("coins_500") ? a : b, vip = coins == a ? b : a;
        assertEquals("4.99", coins.getString("money"));
        assertEquals("vip_month", vip.getString("productId"));
        assertEquals("9.99", vip.getString("money"));
        assertEquals("USD", vip.getString("currency"));
        g.call("chargeCurrency");
        assertEquals("USD", event(g.settle(), 4).getString("currency"));
    }
}
