/*
 * Runs three paid charges in turn, a subscription between two one-time products, and for each
 * checks the backend order goes from paid to finished, and that chargeRecovery redelivers it
 * before chargeFinish but not after. Each pass relies on the previous one leaving nothing to
 * recover.
 */
package com.DalreRio.sdk.buy;

import static com.DalreRio.sdk.buy.ChargeProductsTest.event;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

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
public class PaidChargeTest {
    /** A paid charge is verified by the server and reaches the game as 6 with its order; chargeRecovery delivers it again until chargeFinish consumes (inapp) or acknowledges (subs) it. */
    @Test
    public void paidChargeThenFinish() throws Exception {
        // The billing stub's static flag is set before the game starts, so every charge in this
        // test is paid.
        BillingClient.userPays = true;
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("login");
        g.settle();
        g.tap("flow_custom_guest_login");
        g.settle();
        // coins_100 is bought twice, so the second purchase shows a finished one-time product can
        // be bought again.
        for (String pid : new String[]{"coins_100", "vip_month", "coins_100"}) {
            g.call("charge", "{\"productId\":\"" + pid + "\"}");
            JSONObject r = event(g.settle(), 6);
            String sn = r.getString("order_sn");
            assertEquals(pid, r.getString("productId"));
            assertEquals("paid", g.backend.orderStatus(sn));
            g.call("chargeRecovery");
            assertEquals(sn, event(g.settle(), 6).getString("order_sn"));
            g.call("chargeFinish", sn);
            g.settle();
            assertEquals("finished", g.backend.orderStatus(sn));
            g.call("chargeRecovery");
            // Zero messages means the finished order is no longer redelivered.
            assertEquals(0, g.settle().size());
        }
    }
}
