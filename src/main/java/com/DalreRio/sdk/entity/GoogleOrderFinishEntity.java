/*
 * Public-field pair of order_sn and type, with type defaulting to "0" and both printed by
 * toString.
 */
package com.DalreRio.sdk.entity;

public class GoogleOrderFinishEntity {
    public String order_sn="";
    public String type="0";

    @Override
    public String toString() {
        return "GoogleOrderFinishEntity{" +
                "order_sn='" + order_sn + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
