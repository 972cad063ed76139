/*
 * Builds the order query body from the TT and OT strings.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the result of an order, named by TT and OT.
 */
public class QueryReq extends Request {
    private String tt;
    private String ot;

    public QueryReq(String tt, String ot) {
        this.tt = tt;
        this.ot = ot;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // Both values are sent as given. If either is null its key is dropped, since
            // org.json's put removes a key given null.
            obj.put(bodyKey, new JSONObject().put("TT", tt).put("OT", ot));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
