/*
 * Holds the coupon activities that Response.decodeJson reads from the body key CouponActs, or null
 * when that key is absent.
 */
package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.CouponActSchema;

public class ActivityCouponResp extends Response {
    private CouponActSchema[] CouponActs;

    public CouponActSchema[] getCouponActs() {
        return CouponActs;
    }
}
