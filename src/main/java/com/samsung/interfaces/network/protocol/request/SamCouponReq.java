/*
 * Builds the redemption body with the code under the key "CdKey", plus the captcha and the app id.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a coupon code, with the captcha when one was asked for.
 */
public class SamCouponReq extends Request {
    private String code;
    private String captcha;
    private String appId;

    public SamCouponReq(String code, String captcha, String appId) {
        this.code = code;
        this.captcha = captcha;
        this.appId = appId;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // A null captcha omits the "Captcha" key entirely, while an empty string sends it as
            // "".
            obj.put(bodyKey, new JSONObject().put("CdKey", code).put("Captcha", captcha)
                    .put("AppId", appId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
