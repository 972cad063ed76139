/*
 * Holds one coupon's details purely as text; with no constructor or setters, the private fields
 * can only be read, each through its own getter.
 */
package com.samsung.interfaces.network.protocol.schemas;

/**
 * A coupon of an activity, all texts as the server words them.
 */
public class CouponActSchema {
    private String Amount;
    /**
     * Amount and AmountStr are both kept as strings; nothing here converts or checks them.
     */
    private String AmountStr;
    private String Threshold;
    private String AppLimit;
    private String ModelLimit;
    private String ConsumeCount;
    private String ValidTime;

    public String getAmount() {
        return Amount;
    }

    public String getAmountStr() {
        return AmountStr;
    }

    public String getThreshold() {
        return Threshold;
    }

    public String getAppLimit() {
        return AppLimit;
    }

    public String getModelLimit() {
        return ModelLimit;
    }

    public String getConsumeCount() {
        return ConsumeCount;
    }

    public String getValidTime() {
        return ValidTime;
    }
}
