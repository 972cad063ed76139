package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a payment for the game's order (made and signed by the game's server), sent as given.
 */
public class BegSessionRequest extends Request {
    private String transData;

    public BegSessionRequest(String transData) {
        this.transData = transData;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("TransData", transData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
