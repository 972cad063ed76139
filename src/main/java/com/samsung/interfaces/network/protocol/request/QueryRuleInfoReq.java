package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the rule (the apps) of a coupon, with the market pay type's id.
 */
public class QueryRuleInfoReq extends Request {
    private long couponId;
    private int chnId;

    public QueryRuleInfoReq(long couponId, int chnId) {
        this.couponId = couponId;
        this.chnId = chnId;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("CouponId", couponId).put("ChnId", chnId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
