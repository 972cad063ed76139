package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;

/**
 * The rule of a coupon: the apps it can be used in, as text.
 */
public class QueryAppsRsp extends Response {
    private String RuleInfo;

    public String getRuleInfo() {
        return RuleInfo;
    }
}
