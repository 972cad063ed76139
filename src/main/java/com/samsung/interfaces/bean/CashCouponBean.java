package com.samsung.interfaces.bean;

/**
 * The cash coupon query of the current transaction; the requests read the transaction from
 * CashierPricing.
 */
public class CashCouponBean {
}
