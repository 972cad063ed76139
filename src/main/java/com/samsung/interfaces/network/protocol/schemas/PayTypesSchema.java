package com.samsung.interfaces.network.protocol.schemas;

import java.io.Serializable;

/**
 * A pay type of the cashier. Price is in cents; Block, when set, is why it cannot be used, with
 * BReason its code; RechrRate is the channel fee in percent. actId is stamped by the recharge
 * screen.
 */
public class PayTypesSchema implements Serializable {
    public Integer ID;
    public String Key;
    public String Name;
    public long Price;
    public DescSchema Desc;
    public String Block;
    public String BReason;
    public String Label;
    public String Act;
    public String PayEx;
    public String RechrRate;
    public int actId;

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }
}
