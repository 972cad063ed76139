package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;

/**
 * The pay types and market pay types after the chosen coupons apply.
 */
public class ConfirmCashCouponRsp extends Response {
    private MarketPaytypeSchema[] mPayTypes;
    private PayTypesSchema[] PayTypes;

    public MarketPaytypeSchema[] getmPayTypes() {
        return mPayTypes;
    }

    public PayTypesSchema[] getPayTypes() {
        return PayTypes;
    }
}
