/*
 * Runs init, then a guest login through the login view. It wraps the pay callback so every charge
 * result is recorded and then passed on to the original callback. Two chargeRecovery calls are
 * made without settling between them. The second must cancel at once with code 0 and the "no
 * transactions to restore" text, and after settling nothing more may be reported.
 */
package com.DalreRio.sdk.buy;

import static org.junit.Assert.assertEquals;

import com.DalreRio.sdk.buy.paymodel.GooglePlayModel;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.ui.UIManager;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargeRecoveryTest {
    /** A second chargeRecovery while the first runs cancels it at once with "no transactions to restore", and the first reports nothing more. */
    @Test
    public void secondRecoveryCancels() throws Exception {
        Game g = Game.start();
        g.call("init", "Obj", "1.0.0", "{\"hide_sdk_privacy\":true}");
        g.settle();
        g.call("login");
        g.settle();
        g.tap("flow_custom_guest_login");
        g.settle();
        List<String> got = new ArrayList<>();
        // The original callback is kept and called from the wrapper, so the SDK's normal reporting
        // still happens.
        DalrerioLoginCallback pay = GooglePlayModel.getInstance().getPayCallback();
        GooglePlayModel.getInstance().setPayCallback(new DalrerioLoginCallback() {
            public void onLoginFinished(int code, JSONObject msg) {}

            public void onChargeFinished(int code, JSONObject msg) {
                // Records the code and the msg text, joined by one space.
                got.add(code + " " + msg.optString("msg"));
                pay.onChargeFinished(code, msg);
            }
        });
        g.call("chargeRecovery");
        g.call("chargeRecovery");
        String cancelled = "0 " + UIManager.getText("flow_os_buy_no_transactions_to_restore");
        // Checked before settle: the cancel is delivered during the second call itself.
        assertEquals(List.of(cancelled), got);
        g.settle();
        // After the work runs, the first recovery has added no result of its own.
        assertEquals(List.of(cancelled), got);
    }
}
