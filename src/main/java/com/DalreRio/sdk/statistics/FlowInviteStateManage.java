/*
 * Waits for bit flags OR-ed into state to reach 3, keeping an attribution map as it goes, then
 * saves the invite fields and reports them to a registered callback. When state is 3, setState
 * takes media_source from the map or from prefs, saves af_sub1, campaign and af_sub2 if a media
 * source exists, and calls FlowInviteCallback. The callback may be registered before or after that
 * point: a late registration triggers the report at once, and an early one lets setState trigger
 * it. The report reads campaign and af_sub2 back from prefs rather than from the map.
 */
package com.DalreRio.sdk.statistics;

import android.text.TextUtils;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FlowInviteStateManage {
    /**
     * 状态位按位合并，为 3 时处理数据并回调
     */
    private volatile int state = 0;

    /**
     * Null until setInviteCallBack is called; FlowInviteCallback does nothing while it is null.
     */
    private volatile DalrerioDefCallback callback;

    private FlowInviteStateManage() {
    }

    /**
     * Static, so the last resolved media source is kept for later reports; an empty value gives
     * from 0.
     */
    private static volatile String mediaSource = "";

    /**
     * Starts empty and is replaced whole, not merged, by any non-null map passed to setState.
     */
    private Map<String, Object> map = new ConcurrentHashMap<String, Object>();

    private static class FlowInviteStateManageHolder {
        private static FlowInviteStateManage instance = new FlowInviteStateManage();
    }

    public static FlowInviteStateManage getInstance() {
        return FlowInviteStateManageHolder.instance;
    }

    private static final String TAG = MyCommon.getClassTag(FlowInviteStateManage.class);

    /**
     * Name of the prefs file holding media_source, af_sub1, campaign and af_sub2.
     */
    public static final String spKey = "FlowInviteStateManageSpKey";

    /**
     * media_source "invite" maps to from 1, "share" to 2, and anything else to 0. For a non-zero
     * from, "name" is the text after the first '+' in the stored campaign, e.g. "c1+ab cd" -> "ab
     * cd"; a campaign without '+' gives no name. "ext" is the stored af_sub2.
     */
    public void FlowInviteCallback() {
        if (callback == null) {
            return;
        }
        try {
            JSONObject inviteData = new JSONObject();
            inviteData.put("ret", 1);
            inviteData.put("msg", "success");

            int from = 0;
            if (!TextUtils.isEmpty(mediaSource)) {
                if (mediaSource.equals("share")) {
                    from = 2;
                } else if (mediaSource.equals("invite")) {
                    from = 1;
                }
            }
            inviteData.put("from", from);

            //从 sp 中读取 campaign 和 af_sub2
            if (from != 0) {
                // Read from prefs, so these reflect what setState saved, either now or on an
                // earlier run.
                String campaign = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), spKey, "campaign");
                String af_sub2 = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), spKey, "af_sub2");
                if (!TextUtils.isEmpty(campaign) && campaign.contains("+")) {
                    String[] split = campaign.split("\\+", 2);
                    inviteData.put("name", split[1]);
                }
                // Added whenever from is non-zero, with whatever value prefs return for af_sub2.
                inviteData.put("ext", af_sub2);
            }
            if (callback != null) {
                callback.onFinished(1, inviteData);
            }

        } catch (Throwable e) {
            LogUtil.e(TAG + "-FlowInviteCallback", "catch crash err", e);
        }
    }

    /**
     * Replaces any earlier callback; if state has already reached 3, the report is sent now, so
     * registering after setState still delivers the result.
     */
    public void setInviteCallBack(DalrerioDefCallback callback) {
        this.callback = callback;
        //保证在早于setInviteCallBack执行完毕后调用callback
        if (state == 3) {
            FlowInviteCallback();
        }
    }

    /**
     * Flags accumulate with OR, so a repeated flag changes nothing, and the processing reruns on
     * every call once state is 3, e.g. 1 then 2 gives 3, and a later setState(1, ...) runs it
     * again.
     */
    public void setState(int s, Map<String, Object> map) {
        LogUtil.d(TAG + "-setState state:" + s);
        this.state |= s;
        if (map != null) {
            this.map = map;
        }
        if (this.map == null) {
            return;
        }
        if (this.state == 3) {
            LogUtil.d(TAG + "map data:" + this.map.toString());
            if (this.map.containsKey("media_source")) {
                // A media_source in the map wins and is persisted; without one, the value saved on
                // an earlier run is used.
                this.mediaSource = this.map.get("media_source").toString();
                SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), spKey, "media_source", this.mediaSource);
            } else {
                this.mediaSource = SpUtil.getInstance().getSpData(DalrerioApplication.getApp(), spKey, "media_source");
            }

            // Without a media source nothing is saved, and the report goes out with from 0.
            if (!TextUtils.isEmpty(mediaSource)) {
                if (this.map.containsKey("af_sub1")) {
                    // af_sub1 is URL-decoded before saving, while campaign and af_sub2 are stored
                    // as given.
                    String af_sub1 = URLDecoder.decode(this.map.get("af_sub1").toString());
                    SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), spKey, "af_sub1", af_sub1);
                }
                if (this.map.containsKey("campaign")) {
                    String campaign = this.map.get("campaign").toString();
                    SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), spKey, "campaign", campaign);
                }
                if (this.map.containsKey("af_sub2")) {
                    String af_sub2 = this.map.get("af_sub2").toString();
                    if (TextUtils.isEmpty(af_sub2)) {
                        af_sub2 = "";
                    }
                    SpUtil.getInstance().saveSp(DalrerioApplication.getApp(), spKey, "af_sub2", af_sub2);
                }
            }
            FlowInviteCallback();
        }
    }
}
