/*
 * Options for one HTTP request: a time value of 15, a retry count of 0, optional headers, a ret
 * value starting at -999, a type of "text" and query parameters, all reached through getters and
 * setters.
 */
package com.DalreRio.sdk.entity;

import java.util.HashMap;

public class OkHttpInfo {
    private long time=15L;
    private int retryNum=0;
    /**
     * Null until setHeaderData is called, while queryMap starts as an empty map, so only this one
     * needs a null check.
     */
    private HashMap<String,Object> headerData=null;
    /**
     * Starts at -999 until setRet stores another value.
     */
    private int ret=-999;
    private String type="text";
    /**
     * getQueryMap returns this same map, so callers can add entries in place. setQueryMap replaces
     * the map with the reference passed in.
     */
    private HashMap<String,String> queryMap=new HashMap<>();

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public HashMap<String, String> getQueryMap() {
        return queryMap;
    }

    public int getRet() {
        return ret;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setHeaderData(HashMap<String, Object> headerData) {
        this.headerData = headerData;
    }

    public void setQueryMap(HashMap<String, String> queryMap) {
        this.queryMap = queryMap;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
