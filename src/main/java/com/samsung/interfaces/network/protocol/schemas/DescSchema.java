package com.samsung.interfaces.network.protocol.schemas;

import java.io.Serializable;

/**
 * Display texts of a pay type (tag, recommendation) or of a cash coupon (cash_*).
 */
public class DescSchema implements Serializable {
    public String tag;
    public String recommendation;
    public String cash_coupon_range;
    public String cash_coupon_expired;
    public String cash_coupon_source;
    public String cash_coupon_amount;
    public String cash_app_range;
    public String cash_coupon_consume_count;
    public String cash_coupon_enabled_amount;
}
