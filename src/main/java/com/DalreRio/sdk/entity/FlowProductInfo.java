/*
 * Holds a product's id, currency and num as strings, each defaulting to an empty string.
 */
package com.DalreRio.sdk.entity;

/**
 *
 * 商品信息
 */
public class FlowProductInfo {
    private String pId="";
    private String currency="";
    private String num="";

    public String getCurrency() {
        return currency;
    }

    public String getNum() {
        return num;
    }

    public String getpId() {
        return pId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
}
