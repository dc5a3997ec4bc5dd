/*
 * Mutable record for one ad analytics event: eight strings plus an optional string map, set and
 * read through accessors and printed by toString. Every string starts non-null: most are empty,
 * while abcid and abrid start at "0".
 */
package com.DalreRio.sdk.entity;

import java.util.HashMap;

public class FLowAdAnalyticsEntity {
    private String di="";
    private String appid="";
    private String union="";
    private String code="";
    private String event="";
    /**
     * Null until setMap. setMap stores the caller's map reference, so getMap hands back that same
     * object and later changes to it show here.
     */
    private HashMap<String,String> map=null;
    private String uid="";
    /**
     * These two default to "0", not to an empty string.
     */
    private String abcid="0";
    private String abrid="0";

    public String getAbcid() {
        return abcid;
    }

    public String getAbrid() {
        return abrid;
    }

    public String getAppid() {
        return appid;
    }

    public String getCode() {
        return code;
    }

    public String getDi() {
        return di;
    }

    public String getEvent() {
        return event;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public String getUid() {
        return uid;
    }

    public String getUnion() {
        return union;
    }

    public void setAbcid(String abcid) {
        this.abcid = abcid;
    }

    public void setAbrid(String abrid) {
        this.abrid = abrid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDi(String di) {
        this.di = di;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    @Override
    public String toString() {
        // A null map prints as "null".
        return "FLowAdAnalyticsEntity{" +
                "di='" + di + '\'' +
                ", appid='" + appid + '\'' +
                ", union='" + union + '\'' +
                ", code='" + code + '\'' +
                ", event='" + event + '\'' +
                ", map=" + map +
                ", uid='" + uid + '\'' +
                ", abcid='" + abcid + '\'' +
                ", abrid='" + abrid + '\'' +
                '}';
    }
}
