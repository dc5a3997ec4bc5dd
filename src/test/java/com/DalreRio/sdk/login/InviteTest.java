/*
 * Follows one invite link through a single game. A guest shares it, a second account arrives
 * through it and claims the reward, then the guest counts it. The link from the share intent is
 * fed to AppsFlyer's conversion listener, so the SDK sees the newcomer as invited. Steps share one
 * game and backend, so their order matters.
 */
package com.DalreRio.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.DalreRio.sdk.DalrerioPlatform;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.statistics.FlowInviteStateManage;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import example.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InviteTest {
    /** An invite the backend refuses fails once (event 14); a system invite shares the link (event 14); a friend arriving by it earns the reward (event 16, from type 1) and is counted for the inviter (event 15); the invite source reaches its listener even for a campaign without '+'. */
    @Test
    public void inviteRewardCount() throws Exception {
        Game g = Logins.init("");
        g.call("socialInvite", "system", "invite");
        // Counting matching messages proves the refused invite reports event 14 exactly once.
        assertEquals(1, g.settle().stream().filter(m -> m.contains("\"event\":14")).count());
        Logins.guest(g);
        g.call("socialInvite", "system", "invite");
        g.settle();
        // The share is a chooser started for a result, wrapping an ACTION_SEND intent whose text
        // is the invite link.
        ShadowActivity.IntentForResult share = shadowOf(g.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT));
        // Even a cancelled chooser finishes the invite, with ret 1 expected on event 14.
        shadowOf(g.activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, Logins.data(g.settle(), 14).getInt("ret"));

        g.call("logout");
        g.settle();
        Map<String, Object> conversion = new HashMap<>();
        // Each query parameter of the shared link becomes a conversion entry, as for an install
        // from that link.
        for (String k : link.getQueryParameterNames()) conversion.put(k, link.getQueryParameter(k));
        // The SDK's registered listener is read from a private field and called directly, so no
        // real attribution runs.
        Field f = AppsFlyerLib.class.getDeclaredField("conversionListener");
        f.setAccessible(true);
        ((AppsFlyerConversionListener) f.get(AppsFlyerLib.getInstance())).onConversionDataSuccess(conversion);
        // Type 2 with a Google answer makes an account other than the sharing guest.
        g.call("customLogin", "2");
        g.settle();
        Logins.answer(g, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g2").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code2"));
        g.call("socialInviteReward");
        assertEquals(1, Logins.data(g.settle(), 16).getInt("ret"));
        assertEquals(1, g.call("socialFromType"));

        g.call("logout");
        g.settle();
        Logins.guest(g);
        // Back as the guest, the count must include the friend who came by the link.
        g.call("socialInviteCount", "invite");
        assertEquals(1, Logins.data(g.settle(), 15).getInt("count"));
        SpUtil.getInstance().saveSp(g.activity, FlowInviteStateManage.spKey, "campaign", "summer");
        JSONObject[] from = {null};
        // from[0] is read with no settle in between, so the callback must run before
        // socialInviteFrom returns.
        DalrerioPlatform.getInstance().socialInviteFrom((i, o) -> from[0] = o);
        assertEquals(1, from[0].getInt("from"));
    }
}
