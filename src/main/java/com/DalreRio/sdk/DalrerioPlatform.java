/*
 * Singleton facade that passes each public SDK call on to the FlowHwSdkManager singleton, for
 * login, events, social invites, leaderboards, remote data, purchases, ads and Activity lifecycle
 * hooks. init, login, customLogin, pushEvent and logout first check the calling thread: on the
 * main looper they call the manager directly, and otherwise they post the same call to the
 * Activity's UI thread, so the manager always receives them on the main thread. Off the main
 * thread, init, login and customLogin report a null Activity to the callback with code 0 instead
 * of posting. doInit, showUser, showPrivate and the two permission methods swallow any Throwable.
 * All other calls are passed through unchanged, on whichever thread calls them.
 */
package com.DalreRio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.api.DalrerioDefLoginCallback;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.manager.FlowHwSdkManager;
import com.DalreRio.sdk.statistics.interf.DalrerioHwSdkStatus;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no state of its own; each method reaches the manager through getInstance on every call.
 */
public class DalrerioPlatform implements DalrerioHwSdkStatus, DalrerioHwSdkStatus.AdAction {

    private static final String TAG = "DalrerioPlatform";

    /**
     * Private so the holder's single instance is the only one.
     */
    private DalrerioPlatform() {
    }

    /**
     * Returns the instance created by DalrerioPlatformHolder, which the JVM builds on first access
     * to the holder class, without explicit locking.
     */
    public static final DalrerioPlatform getInstance() {
        return DalrerioPlatformHolder.instance;
    }

    /**
     * Shared by both paths in init; a Throwable from the manager's init is dropped, so the
     * callback gets no failure report from this layer.
     */
    private void doInit(final Activity activity, final String appv, final HashMap<String, Object> hMap, final DalrerioDefCallback callback) {
        try {
            FlowHwSdkManager.getInstance().init(activity, appv, hMap, callback);
        } catch (Throwable tr) {
        }
    }

    @Override
    public void init(final Activity activity, final String appv, final HashMap<String, Object> hMap, final DalrerioDefCallback callback) {
        // Looper.myLooper() equals the main looper only when the caller is on the UI thread, so
        // the manager is called right away in that case.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            doInit(activity, appv, hMap, callback);
            return;
        }

        // Checked only on the background path, because runOnUiThread needs an Activity; the
        // failure result is built by MyCommon.failCallback with the message "activity is null".
        if (activity == null) {
            callback.onFinished(0, MyCommon.failCallback("activity is null"));
            return;
        }

        // Posting makes the call asynchronous, so init returns before doInit runs and results
        // arrive only through the callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInit(activity, appv, hMap, callback);
            }
        });
    }

    @Override
    public void login(final Activity activity, final DalrerioDefLoginCallback callback) {
        // Same thread routing as init, but with no catch, so an exception from the manager reaches
        // a main-thread caller.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            FlowHwSdkManager.getInstance().login(activity, callback);
            return;
        }

        // Reported through onLoginFinished, the login callback's method, with code 0.
        if (activity == null) {
            callback.onLoginFinished(0, MyCommon.failCallback("activity is null"));
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlowHwSdkManager.getInstance().login(activity, callback);
            }
        });
    }

    @Override
    public void customLogin(final Activity activity, final String uid, final DalrerioDefLoginCallback callback) {
        // Same routing as login, passing the caller-supplied uid on unchanged.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            FlowHwSdkManager.getInstance().customLogin(activity, uid, callback);
            return;
        }

        if (activity == null) {
            callback.onLoginFinished(0, MyCommon.failCallback("activity is null"));
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlowHwSdkManager.getInstance().customLogin(activity, uid, callback);
            }
        });
    }

    @Override
    public void pushEvent(final Activity activity, final String actName, final boolean important, final HashMap<String, Object> hMap) {
        // Same thread routing as the others, but there is no Activity null check before
        // runOnUiThread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            FlowHwSdkManager.getInstance().pushEvent(activity, actName, important, hMap);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlowHwSdkManager.getInstance().pushEvent(activity, actName, important, hMap);
            }
        });
    }

    @Override
    public void socialInvite(Activity activity, String inviteType, String inviteData, String inviteText, DalrerioDefCallback callback) {
        // Passed straight through on the calling thread; the manager handles any threading itself.
        FlowHwSdkManager.getInstance().socialInvite(activity, inviteType, inviteData, inviteText, callback);
    }

    @Override
    public void socialInviteReward(DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().socialInviteReward(callback);
    }

    @Override
    public void socialInviteFrom(DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().socialInviteFrom(callback);
    }

    @Override
    public String getUserInfo() {
        // Returns whatever string the manager supplies, with no caching at this layer.
        return FlowHwSdkManager.getInstance().getUserInfo();
    }

    @Override
    public void socialInviteCount(String inviteType, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().socialInviteCount(inviteType, callback);
    }

    @Override
    public int socialFromType() {
        return FlowHwSdkManager.getInstance().socialFromType();
    }


    @Override
    public void leaderboardScore(int score) {
        FlowHwSdkManager.getInstance().leaderboardScore(score);
    }

    @Override
    public void leaderboardQuery(String boardId, boolean isNextPage, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().leaderboardQuery(boardId, isNextPage, callback);
    }

    @Override
    public void remoteDataRead(String uid, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().remoteDataRead(uid, callback);
    }

    @Override
    public void remoteDataSave(String uid, String dataString, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().remoteDataSave(uid, dataString, callback);
    }

    @Override
    public void chargeProducts(List<String> productList, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().chargeProducts(productList, callback);
    }

    /**
     * Kept for the interface but marked deprecated; it still forwards to the manager.
     */
    @Override
    @Deprecated
    public void chargeCode(DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().chargeCode(callback);
    }

    @Override
    public void charge(Activity activity, HashMap<String, Object> hashMap) {
        // The order parameters go in the map untouched; the result comes back through the manager,
        // since this method takes no callback.
        FlowHwSdkManager.getInstance().charge(activity, hashMap);
    }

    @Override
    public void chargeFinish(String chargeCode) {
        FlowHwSdkManager.getInstance().chargeFinish(chargeCode);
    }

    @Override
    public void leaderboardQueryInit(String boardId, int queryType, String extracParam) {
        FlowHwSdkManager.getInstance().leaderboardQueryInit(boardId, queryType, extracParam);
    }

    @Override
    public void exit(Activity activity, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().exit(activity, callback);
    }

    /**
     * Wrapped so a Throwable from the user screen never reaches the caller.
     */
    @Override
    public void showUser() {
        try {
            FlowHwSdkManager.getInstance().showUser();
        } catch (Throwable tr) {
        }
    }

    @Override
    public void onResume(Activity activity, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().onResume(activity, callback);
    }

    @Override
    public void logout(Activity activity, DalrerioDefCallback callback) {
        // Routed to the UI thread like login, but with no Activity null check and no failure
        // callback.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            FlowHwSdkManager.getInstance().logout(activity, callback);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlowHwSdkManager.getInstance().logout(activity, callback);
            }
        });
    }


    @Override
    public void onPause(Activity activity) {
        // The lifecycle hooks from here to onBackPressed are plain forwards and must be called
        // from the host Activity's matching callbacks.
        FlowHwSdkManager.getInstance().onPause(activity);
    }


    @Override
    public void onRestart(Activity activity) {
        FlowHwSdkManager.getInstance().onRestart(activity);
    }


    @Override
    public void onStart(Activity activity) {
        FlowHwSdkManager.getInstance().onStart(activity);
    }


    @Override
    public void onStop(Activity activity) {
        FlowHwSdkManager.getInstance().onStop(activity);
    }


    @Override
    public void onCreate(Activity activity) {
        FlowHwSdkManager.getInstance().onCreate(activity);
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        FlowHwSdkManager.getInstance().onNewIntent(activity, intent);
    }


    @Override
    public void onDestroy(Activity activity) {
        FlowHwSdkManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        FlowHwSdkManager.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onBackPressed(Activity activity, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().onBackPressed(activity, callback);
    }

    /**
     * Forwards the host Activity's permission result; errors are swallowed, so a failure in the
     * manager leaves the host's flow running.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            FlowHwSdkManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Throwable tr) {
        }
    }

    /**
     * Asks the manager to request the listed runtime permissions; errors are swallowed and the
     * callback may then never fire.
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, DalrerioDefCallback callback) {
        try {
            FlowHwSdkManager.getInstance().onRequestRunPermission(activity, permissions, callback);
        } catch (Throwable tr) {
        }
    }

    @Override
    public void requestReview(Activity activity, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().requestReview(activity, callback);
    }

    @Override
    public String getLinkedList() {
        return FlowHwSdkManager.getInstance().getLinkedList();
    }

    @Override
    public String getLinkList() {
        return FlowHwSdkManager.getInstance().getLinkList();
    }

    @Override
    public void link(Activity activity, String inviteType, boolean popup, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().link(activity, inviteType, popup, callback);
    }

    @Override
    public void updateUserInfo(Activity activity, String inviteType, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().updateUserInfo(activity, inviteType, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FlowHwSdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void rewardAdPreload(Activity activity, String adKey) {
        // Preload without a callback; the overload below takes a callback to report the preload
        // result.
        FlowHwSdkManager.getInstance().rewardAdPreload(activity, adKey);
    }

    @Override
    public void rewardAdShow(Activity activity, String scene, String adKey, HashMap<String, Object> payload, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().rewardAdShow(activity, scene, adKey, payload, callback);
    }

    @Override
    public void rewardAdPreload(Activity activity, String adKey, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().rewardAdPreload(activity, adKey, callback);
    }


    @Override
    public void fullVideoAdPreload(Activity activity, String adKey) {
        FlowHwSdkManager.getInstance().fullVideoAdPreload(activity, adKey);
    }

    @Override
    public void fullVideoAdShow(Activity activity, String scene, String adKey, HashMap<String, Object> payload, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().fullVideoAdShow(activity, scene, adKey, payload, callback);

    }

    @Override
    public void pageBannerShow(Activity activity, List<HashMap<String, Object>> payload) {
        FlowHwSdkManager.getInstance().pageBannerShow(activity, payload);
    }

    @Override
    public void nativeAdPreload(Activity activity, String adKey, int wPixel, int hPixel) {
        // Width and height are in pixels, as the parameter names say, and are passed on without
        // any check.
        FlowHwSdkManager.getInstance().nativeAdPreload(activity, adKey, wPixel, hPixel);
    }

    @Override
    public void nativeAdShow(Activity activity, String scene, String adKey, int wPixel, int hPixel, int xPixel, int yPixel, DalrerioDefCallback callback) {
        // Position and size are all given in pixels and passed on unchanged with the scene and ad
        // key.
        FlowHwSdkManager.getInstance().nativeAdShow(activity, scene, adKey, wPixel, hPixel, xPixel, yPixel, callback);

    }

    @Override
    public void nativeAdClose(Activity activity, String scene, String adKey) {
        FlowHwSdkManager.getInstance().nativeAdClose(activity, scene, adKey);

    }

    @Override
    public int getCutoutHeight(Activity activity, int otherHeight) {
        // Returns the manager's value, which it computes from the Activity and the extra height
        // the caller passes in.
        return FlowHwSdkManager.getInstance().getCutoutHeight(activity, otherHeight);
    }

    @Override
    public void getTime(DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().getTime(callback);
    }

    @Override
    public void abtestConfig(Activity activity, DalrerioDefCallback callback) {
        FlowHwSdkManager.getInstance().abtestConfig(activity, callback);

    }

    @Override
    public void customLoginToken(Activity activity, DalrerioDefLoginCallback callback) {
        FlowHwSdkManager.getInstance().customLoginToken(activity, callback);

    }

    @Override
    public void shopRecovery() {
        FlowHwSdkManager.getInstance().shopRecovery();

    }


    /**
     * Initialization-on-demand holder: the instance is created once, when the class is first
     * loaded, which the JVM runs only once across threads.
     */
    private static class DalrerioPlatformHolder {
        private static final DalrerioPlatform instance = new DalrerioPlatform();
    }


    @Override
    public void showPrivate() {
        try {
            FlowHwSdkManager.getInstance().showPrivate();
        } catch (Throwable tr) {
        }
    }

}
