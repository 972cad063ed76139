package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;

/**
 * A redeemed coupon code: its description, or on failure the captcha url to ask for.
 */
public class SamCouponRsp extends Response {
    private String Desc;
    private String CaptUrl;

    public String getDesc() {
        return Desc;
    }

    public String getCaptUrl() {
        return CaptUrl;
    }
}
