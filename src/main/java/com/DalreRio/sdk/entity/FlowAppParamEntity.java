/*
 * Serializable holder of four string parameters, each starting as an empty string, with getters,
 * setters and a toString that prints all four.
 */
package com.DalreRio.sdk.entity;

import java.io.Serializable;

public class FlowAppParamEntity implements Serializable {
    /**
     * Every field defaults to "" so the getters return non-null values unless a setter stores
     * null.
     */
    private String paymentParam="";
    private String loginParam="";
    private String defApiRegionParam="";
    private String fbUserFriendsParam="";

    public String getDefApiRegionParam() {
        return defApiRegionParam;
    }

    public String getFbUserFriendsParam() {
        return fbUserFriendsParam;
    }

    public String getLoginParam() {
        return loginParam;
    }

    public String getPaymentParam() {
        return paymentParam;
    }

    public void setDefApiRegionParam(String defApiRegionParam) {
        this.defApiRegionParam = defApiRegionParam;
    }

    public void setFbUserFriendsParam(String fbUserFriendsParam) {
        this.fbUserFriendsParam = fbUserFriendsParam;
    }

    public void setLoginParam(String loginParam) {
        this.loginParam = loginParam;
    }

    public void setPaymentParam(String paymentParam) {
        this.paymentParam = paymentParam;
    }

    @Override
    public String toString() {
        // The values are printed quoted, in declaration order.
        return "FlowAppParamEntity{" +
                "paymentParam='" + paymentParam + '\'' +
                ", loginParam='" + loginParam + '\'' +
                ", defApiRegionParam='" + defApiRegionParam + '\'' +
                ", fbUserFriendsParam='" + fbUserFriendsParam + '\'' +
                '}';
    }
}
