/*
 * Contract an SDK implementation offers the host game. It covers Activity lifecycle hooks, init,
 * login and account linking, purchases, remote save data, events, leaderboards, social invites,
 * review prompts, user info and privacy. The nested AdAction interface covers native, rewarded,
 * full-screen video and banner ads. Methods taking DalrerioDefCallback or DalrerioDefLoginCallback
 * report their results through it, while the String and int getters answer directly.
 */
package com.DalreRio.sdk.statistics.interf;

import android.app.Activity;
import android.content.Intent;

import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.api.DalrerioDefLoginCallback;

import java.util.HashMap;
import java.util.List;

public interface DalrerioHwSdkStatus {
    /**
     * These lifecycle hooks take the same arguments as the Activity callbacks they are named
     * after. Among them, only onBackPressed and onResume also take a callback.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(final Activity activity, final DalrerioDefCallback callback);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity, DalrerioDefCallback callback);

    void onWindowFocusChanged(Activity activity, boolean isFinish);

    /**
     * cpSession and the userExt map are passed through at init, together with the callback that
     * receives the init result.
     */
    void init(Activity activity, String cpSession, HashMap<String, Object> userExt, DalrerioDefCallback callback);

    void abtestConfig(Activity activity, DalrerioDefCallback callback);

    void login(Activity activity, DalrerioDefLoginCallback callback);

    void customLoginToken(Activity activity, DalrerioDefLoginCallback callback);

    void customLogin(Activity activity, String openId, DalrerioDefLoginCallback callback);

    void link(Activity activity, String channelName, boolean isForce, DalrerioDefCallback callback);

    void getTime(DalrerioDefCallback callback);

    void charge(Activity activity, HashMap<String, Object> params);

    void chargeCode(DalrerioDefCallback callback);

    void remoteDataSave(String appId, String params, DalrerioDefCallback callback);

    void remoteDataRead(String appId, DalrerioDefCallback callback);

    void pushEvent(Activity activity, String type, boolean isCp, HashMap<String, Object> productInfo);

    void shopRecovery();

    void chargeFinish(String orderId);

    /**
     * FlowLeaderboardScore has methods with these names and parameter shapes. There the init call
     * must come first, or the query fails with code 0.
     */
    void leaderboardQueryInit(String type, int count, String option);

    /**
     * In FlowLeaderboardScore's matching method, true pages from the saved first offset and false
     * from the saved last offset.
     */
    void leaderboardQuery(String type, boolean up, DalrerioDefCallback callback);

    void leaderboardScore(int score);

    void chargeProducts(List<String> list, DalrerioDefCallback callback);

    void logout(Activity activity, DalrerioDefCallback callback);

    void exit(Activity activity, DalrerioDefCallback callback);

    // share
    void socialInviteFrom(DalrerioDefCallback callback);

    void socialInvite(Activity activity, String placement, String imagePath, String extraParams, DalrerioDefCallback callback);

    void socialInviteCount(String userId, DalrerioDefCallback callback);

    void socialInviteReward(DalrerioDefCallback callback);

    // 评分
    void requestReview(Activity activity, DalrerioDefCallback callback);

    void showUser();

    String getUserInfo();

    String getLinkList();

    String getLinkedList();

    int socialFromType();

    int getCutoutHeight(Activity context, int defaultHeight);

    void updateUserInfo(Activity activity, String name, DalrerioDefCallback callback);

    void showPrivate();

    // 广告
    interface AdAction {
        void nativeAdPreload(Activity activity, String adKey, int width, int height);

        /**
         * w and h give the ad's size and x and y its position. The result is reported through
         * callback.
         */
        void nativeAdShow(Activity activity, String scene, String adKey, int w, int h, int x, int y, DalrerioDefCallback callback);

        void nativeAdClose(Activity activity, String scene, String adKey);

        void rewardAdPreload(Activity activity, String adKey);

        /**
         * Overload of rewardAdPreload that also reports the preload result through a callback.
         */
        void rewardAdPreload(Activity activity, String adKey, DalrerioDefCallback callback);

        void rewardAdShow(Activity activity, String scene, String adKey, HashMap<String, Object> param, DalrerioDefCallback adCallback);

        void fullVideoAdPreload(Activity activity, String adKey);

        void fullVideoAdShow(Activity activity, String scene, String adKey, HashMap<String, Object> param, DalrerioDefCallback adCallback);

        void pageBannerShow(Activity activity, List<HashMap<String, Object>> bannerList);

    }
}
