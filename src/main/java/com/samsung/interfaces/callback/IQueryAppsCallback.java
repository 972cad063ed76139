package com.samsung.interfaces.callback;

/**
 * Outcome of a rule-info query: the description of the apps a coupon is valid in, or a message.
 */
public interface IQueryAppsCallback {

    void onSuccess(String appRangeDesc);

    void onFaild(String msg);
}
