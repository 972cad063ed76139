package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the recharge amounts and pay types for an amount in cents (0 for the first load),
 * with the client configuration version held.
 */
public class QueryRechargeTypeReq extends Request {
    private long amount;
    private long cfgVersion;
    private String appId;

    public QueryRechargeTypeReq(long amount, long cfgVersion, String appId) {
        this.amount = amount;
        this.cfgVersion = cfgVersion;
        this.appId = appId;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("Amount", amount).put("CfgVersion", cfgVersion)
                    .put("AppId", appId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
