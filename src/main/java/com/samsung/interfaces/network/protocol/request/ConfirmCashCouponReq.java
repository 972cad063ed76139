/*
 * Builds a body holding the cashier's transaction token and the chosen coupon ids as a JSON array.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.bean.CashCouponBean;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Applies the chosen cash coupons (their ids, none for no coupon) to the current transaction.
 */
public class ConfirmCashCouponReq extends Request {
    /**
     * Must not be null, because Arrays.asList on a null array throws outside the caught
     * JSONException. An empty array sends "Ids": [].
     */
    private String[] ids;

    public ConfirmCashCouponReq(CashCouponBean bean, String[] ids) {
        this.ids = ids;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // TT is read from the CashierPricing singleton when appendBody runs, not in the
            // constructor.
            obj.put(bodyKey, new JSONObject().put("TT", CashierPricing.getInstance().getTT())
                    .put("Ids", new JSONArray(Arrays.asList(ids))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
