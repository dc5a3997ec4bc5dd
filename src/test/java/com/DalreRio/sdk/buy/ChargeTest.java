/*
 * Drives one game through a charge before init, then init, a guest login and two charges with the
 * default billing stub, expecting each charge to come back as event 6 while its backend order
 * stays only created.
 */
package com.DalreRio.sdk.buy;

import static com.DalreRio.sdk.buy.ChargeProductsTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.DalreRio.sdk.ui.UIManager;

import example.Game;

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
public class ChargeTest {
    /** A charge before init is refused; after login an unpaid charge reports 6 with a failure and the next one is not "in progress". */
    @Test
    public void unpaidCharges() throws Exception {
        Game g = Game.start();
        String buy = "{\"productId\":\"coins_100\"}";
        g.call("charge", buy);
        // No message at all is expected from the pre-init charge, and the null status shows no
        // order O1 reached the backend.
        assertTrue(g.settle().isEmpty());
        assertNull(g.backend.orderStatus("O1"));
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("login");
        g.settle();
        g.tap("flow_custom_guest_login");
        event(g.settle(), 1);
        // The backend is expected to number orders O1 then O2, so the refused first charge must
        // not have taken O1.
        for (String sn : new String[]{"O1", "O2"}) {
            g.call("charge", buy);
            List<String> msgs = g.settle();
            JSONObject r = event(msgs, 6);
            assertEquals(0, r.getInt("ret"));
            assertEquals(UIManager.getText("flow_os_buy_fail"), r.getString("msg"));
            assertEquals("created", g.backend.orderStatus(sn));
        }
    }
}
