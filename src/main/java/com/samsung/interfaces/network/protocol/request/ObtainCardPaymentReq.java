package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the card denominations of a card pay type; paying sends the transaction token, a
 * recharge does not.
 */
public class ObtainCardPaymentReq extends Request {
    private int payType;
    private String payEx;
    private String tt;

    public ObtainCardPaymentReq(int payType, String payEx) {
        this(payType, payEx, "");
    }

    public ObtainCardPaymentReq(int payType, String payEx, String tt) {
        this.payType = payType;
        this.payEx = payEx;
        this.tt = tt;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("PayType", payType).put("PayEx", payEx)
                    .put("TT", tt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
