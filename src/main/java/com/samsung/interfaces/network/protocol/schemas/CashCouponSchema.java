package com.samsung.interfaces.network.protocol.schemas;

/**
 * A cash coupon. status: 0 unusable, 1 usable, 2 selected. showStatus (1 empty placeholder, 2 last
 * item) and isLimitContentShow are list state kept by the screen.
 */
public class CashCouponSchema {
    public long id;
    public int status;
    public int showStatus;
    public int limit;
    public long blance;
    public DescSchema descSchema;
    public boolean isLimitContentShow;
}
