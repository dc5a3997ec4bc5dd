/*
 * State for one AppLovin MAX interstitial: ids, a load state, the MaxInterstitialAd, the SDK
 * callback, timing values and text fields. The load state constants are public static fields that
 * are not final.
 */
package com.DalreRio.sdk.entity;

import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class FlowApplovinInterstitialAdEntity {
    /**
     * START and LOAD_INIT are both 0, so a new entity's state already equals LOAD_INIT.
     * LOAD_SUCCESS is 1 and LOAD_FAIL is 2.
     */
    public static int START = 0;
    public static int LOAD_INIT = 0;
    public static int LOAD_SUCCESS = 1;
    public static int LOAD_FAIL = 2;
    private String id = "";
    private String uniId = "";
    private boolean isShow = false;
    private String pname = "";
    private String ext = "";
    private int state = START;
    /**
     * Null until setMaxInterstitialAd is called.
     */
    private MaxInterstitialAd ad;
    /**
     * Null until setCallback is called, so callers must check it before invoking it.
     */
    private DalrerioSdkCallback callback;
    private String msg = "";
    /**
     * No accessor reads or writes this flag.
     */
    private boolean isShowing = false;
    /**
     * Both start at 0 until the setters store values.
     */
    private long startTime = 0;
    private long entTime = 0;
    private String customData = "";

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

    public MaxInterstitialAd getMaxInterstitialAd() {
        return ad;
    }

    public String getMsg() {
        return msg;
    }

    public String getPname() {
        return pname;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public String getUniId() {
        return uniId;
    }

    public boolean isShow() {
        return isShow;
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

    public void setMaxInterstitialAd(MaxInterstitialAd ad) {
        this.ad = ad;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }

    @Override
    public String toString() {
        // Prints id without quotes and leaves out callback, ad, msg, the times and customData.
        return "FlowApplovinInterstitialAdEntity{" +
                "id=" + id +
                ", uniId='" + uniId + '\'' +
                ", isShow=" + isShow +
                ", pname='" + pname + '\'' +
                ", ext='" + ext + '\'' +
                ", state=" + state +
                '}';
    }


}
