/*
 * State for one AppLovin MAX rewarded ad: ids, a load state, the MaxRewardedAd, the SDK callback,
 * start and end times, customData, and flags for shown, showing, timed out and rewarded. Unlike
 * the interstitial entity, every flag has both a getter and a setter. The load constants are
 * public static fields that are not final. toString prints every field.
 */
package com.DalreRio.sdk.entity;

import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.applovin.mediation.ads.MaxRewardedAd;

public class FlowApplovinRewardAdEntity {
    /**
     * Values for state: 0 for init, 1 for loaded, 2 for failed. They are not final, so reassigning
     * them changes what callers compare against.
     */
    public static int LOAD_INIT=0;
    public static int LOAD_SUCCESS=1;
    public static int LOAD_FAIL=2;
    private String id="";
    private String unitId="";
    private boolean isShow=false;
    private String pname="";
    private String ext="";
    /**
     * Starts at 0, which equals LOAD_INIT.
     */
    private int state=0;
    /**
     * Null until setCallback is called, so callers must check it before invoking it.
     */
    private DalrerioSdkCallback callback;
    private String msg="";
    /**
     * Null until setRewardedAd is called.
     */
    private MaxRewardedAd rewardedAd;
    private boolean isShowing=false;
    /**
     * Both are 0 until set. The class does no arithmetic on them.
     */
    private long startTime=0;
    private long entTime=0;
    private String customData="";
    /**
     * Both start false and change only through their setters.
     */
    private boolean isTimeOut=false;
    private boolean isReward=false;

    public DalrerioSdkCallback getCallback() {
        return callback;
    }

    public String getCustomData() {
        return customData;
    }

    public long getEntTime() {
        return entTime;
    }

    public String getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getPname() {
        return pname;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isReward() {
        return isReward;
    }

    public boolean isShow() {
        return isShow;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public void setCallback(DalrerioSdkCallback callback) {
        this.callback = callback;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setEntTime(long entTime) {
        this.entTime = entTime;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setReward(boolean reward) {
        isReward = reward;
    }

    public void setRewardedAd(MaxRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Unlike the interstitial's toString, this one lists all fifteen fields in declaration order.
     */
    @Override
    public String toString() {
        // callback and rewardedAd are printed through their own toString, so this output depends
        // on their classes.
        return "FlowApplovinRewardAdEntity{" +
                "id='" + id + '\'' +
                ", unitId='" + unitId + '\'' +
                ", isShow=" + isShow +
                ", pname='" + pname + '\'' +
                ", ext='" + ext + '\'' +
                ", state=" + state +
                ", callback=" + callback +
                ", msg='" + msg + '\'' +
                ", rewardedAd=" + rewardedAd +
                ", isShowing=" + isShowing +
                ", startTime=" + startTime +
                ", entTime=" + entTime +
                ", customData='" + customData + '\'' +
                ", isTimeOut=" + isTimeOut +
                ", isReward=" + isReward +
                '}';
    }
}
