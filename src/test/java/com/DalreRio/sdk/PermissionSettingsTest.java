/*
 * Robolectric test of PermissionManager's run-time request flow through the platform API. The
 * permission is denied once, and the test checks that the denial sends the player to the app's
 * settings page. Back from the background with the permission granted, the callback gets its
 * answer. A second request, with an immutable list and no callback, must still reach the activity.
 */
package com.DalreRio.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.DalreRio.sdk.manager.PermissionManager;

import example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35) @LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionSettingsTest {
    /** A denied permission offers the app's settings; granting it there answers the request when the player comes back; the game's own request may be any List. */
    @Test public void answersAfterSettings() throws Exception {
        Game g = Game.start();
        String p = Manifest.permission.POST_NOTIFICATIONS;
        g.activity.getApplicationInfo().targetSdkVersion = 29; // a game targeting Android 10 still asks at run time
        // The permission starts denied, so the request goes through the system dialog.
        shadowOf(g.activity.getApplication()).denyPermissions(p);
        List<Integer> codes = new ArrayList<>();
        // A mutable ArrayList is passed here; an immutable List.of is passed later on.
        DalrerioPlatform.getInstance().onRequestRunPermission(g.activity, new ArrayList<>(List.of(p)), (code, msg) -> codes.add(code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.PermissionsRequest r = shadowOf(g.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{p}, r.requestedPermissions);
        // The denial is answered by hand. No callback code may arrive yet, because the player is
        // offered settings instead.
        g.activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(codes.isEmpty());
        // Earlier started activities are cleared, so the next one checked is the settings page.
        shadowOf(g.activity).clearNextStartedActivities();
        // The negative button of the alert is the one that opens the app's settings page.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(g.activity).getNextStartedActivity().getAction());
        // Going to the background and back, with the grant made in between, stands in for the
        // player returning from settings.
        g.controller.pause().stop();
        shadowOf(g.activity.getApplication()).grantPermissions(p);
        g.controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one answer, code 1, arrives after the return.
        assertEquals(List.of(1), codes);
        // A null callback is accepted, and the request is still made for CAMERA.
        PermissionManager.getInstance().onReqPermission(g.activity, List.of(Manifest.permission.CAMERA), null);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(g.activity).getLastRequestedPermission().requestedPermissions);
    }
}
