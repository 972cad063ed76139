package com.samsung.interfaces.network.protocol.schemas;

/**
 * A recharge amount choice, in cents, with its rebate.
 */
public class RechrSchema {
    public long amount;
    public long actRebate;
    public String actRebateDesc;
    public boolean selected;
}
