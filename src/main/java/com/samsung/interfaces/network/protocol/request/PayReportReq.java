/*
 * Builds the pay report body from the event text plus the transaction id, user id and channel read
 * from the order bean.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a pay event (e.g. "exit") with the transaction, user and app channel it belongs to.
 */
public class PayReportReq extends Request {
    private String msg;
    /**
     * Must be non-null. Its getters are read when appendBody runs, so changes made to the bean
     * after construction are sent.
     */
    private OrderBean bean;

    public PayReportReq(String msg, OrderBean bean) {
        this.msg = msg;
        this.bean = bean;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // A null msg removes the "Msg" key instead of sending JSON null.
            obj.put(bodyKey, new JSONObject().put("Msg", msg).put("TID", bean.getTID())
                    .put("UID", bean.getUID()).put("Channel", bean.getChannel()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
