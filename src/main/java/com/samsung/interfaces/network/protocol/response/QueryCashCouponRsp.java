/*
 * Holds one decoded page of cash coupons together with the paging flag, the list url and the pay
 * types. Each is set from the body key of the same name.
 */
package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.CashCouponSchema;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;

/**
 * A page of cash coupons, whether More follow, the page listing all of them, and the pay types.
 */
public class QueryCashCouponRsp extends Response {
    private CashCouponSchema[] CashCouponSchemas;
    /**
     * Decoded through Boolean.valueOf, so only the text "true" in any case counts. A missing key
     * gives false, which means no further page.
     */
    private boolean More;
    private String ShowAllUrl;
    /**
     * Keyed as "mPayTypes" on the wire, lowercase m included.
     */
    private MarketPaytypeSchema[] mPayTypes;
    private PayTypesSchema[] PayTypes;

    public CashCouponSchema[] getCashCouponSchemas() {
        return CashCouponSchemas;
    }

    public boolean getMore() {
        return More;
    }

    public String getShowAllUrl() {
        return ShowAllUrl;
    }

    public MarketPaytypeSchema[] getmPayTypes() {
        return mPayTypes;
    }

    public PayTypesSchema[] getPayTypes() {
        return PayTypes;
    }
}
