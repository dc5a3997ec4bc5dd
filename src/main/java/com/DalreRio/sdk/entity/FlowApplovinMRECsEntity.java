/*
 * State for one AppLovin MAX MREC ad. It holds the same ids, key, state, showed/clicked flags,
 * message and MaxAdView as the banner entity, plus pname, the loaded MaxAd, the SDK callback and
 * customData. Nothing here ties adView and maxAd together; each is set on its own. There is no
 * toString.
 */
package com.DalreRio.sdk.entity;

import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;

public class FlowApplovinMRECsEntity {
    private String id = "";
    private String unitId = "";
    /**
     * Plain int set by callers; this class defines no constants for it.
     */
    private int state = 0;
    /**
     * Starts false here, while the banner entity starts showed at true.
     */
    private boolean showed = false;
    private boolean isClicked = false;
    private MaxAdView adView = null;
    private String msg = "";
    private String key = "";
    private String pname = "";
    /**
     * Held apart from adView, and both are null until their setters run.
     */
    private MaxAd maxAd = null;
    /**
     * Null until setCallback is called, so check it before use.
     */
    private DalrerioSdkCallback callback;
    /**
     * Defaults to an empty string, not null.
     */
    private String customData="";

    public MaxAdView getAdView() {
        return adView;
    }

    public DalrerioSdkCallback getCallback() {
        return callback;
    }

    public String getCustomData() {
        return customData;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public String getMsg() {
        return msg;
    }

    public String getPname() {
        return pname;
    }

    public int getState() {
        return state;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setAdView(MaxAdView adView) {
        this.adView = adView;
    }

    public void setCallback(DalrerioSdkCallback callback) {
        this.callback = callback;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaxAd(MaxAd maxAd) {
        this.maxAd = maxAd;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
