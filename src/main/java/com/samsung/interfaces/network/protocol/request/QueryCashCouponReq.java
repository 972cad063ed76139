package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.bean.CashCouponBean;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a page of cash coupons of the transaction, after the coupon id lastId (empty for the
 * first page).
 */
public class QueryCashCouponReq extends Request {
    private String lastId;

    public QueryCashCouponReq(CashCouponBean bean, String lastId) {
        this.lastId = lastId;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("TT", CashierPricing.getInstance().getTT())
                    .put("LastId", lastId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
