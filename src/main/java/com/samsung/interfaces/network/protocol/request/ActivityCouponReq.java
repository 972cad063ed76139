/*
 * Builds the body {"ActId": actId} for the coupon activity request.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the coupons of an activity.
 */
public class ActivityCouponReq extends Request {
    private int actId;

    public ActivityCouponReq(int actId) {
        this.actId = actId;
    }

    /**
     * Puts under bodyKey an object holding only the activity id as a JSON number, then returns the
     * same obj it was given.
     */
    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("ActId", actId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
