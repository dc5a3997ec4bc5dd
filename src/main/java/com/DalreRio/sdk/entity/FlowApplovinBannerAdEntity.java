/*
 * Per-banner state for an AppLovin MAX banner: ids and a key, a numeric state,
 * showed/clicked/first flags, a message and the MaxAdView itself. It has no toString and no named
 * state constants.
 */
package com.DalreRio.sdk.entity;

import com.applovin.mediation.ads.MaxAdView;

public class FlowApplovinBannerAdEntity {
    private String id = "";
    private String unitId = "";
    /**
     * Plain int set by callers; this class gives the values no meaning.
     */
    private int state = 0;
    /**
     * Starts true, while the MREC entity's showed starts false.
     */
    private boolean showed = true;
    private boolean isClicked = false;
    /**
     * Null until setAdView is called, so getAdView can return null.
     */
    private MaxAdView adView = null;
    private String msg = "";
    private String key = "";
    /**
     * Starts true; only setFirst changes it.
     */
    private boolean isFirst = true;

    public MaxAdView getAdView() {
        return adView;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getMsg() {
        return msg;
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

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setAdView(MaxAdView adView) {
        this.adView = adView;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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
