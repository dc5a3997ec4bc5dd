/*
 * One row read from a queue table by ReportDbUtils, holding its _id, data and type columns as
 * public fields that toString prints.
 */
package com.DalreRio.sdk.entity;

public class ReportDbEntity {
    public int id=0;
    public String data="";
    public String type="";

    @Override
    public String toString() {
        return "ReportDbEntity{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
