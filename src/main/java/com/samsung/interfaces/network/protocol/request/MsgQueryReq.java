package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the user's messages since the server time the sign-in gave.
 */
public class MsgQueryReq extends Request {
    private long time;

    public MsgQueryReq(long time) {
        this.time = time;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("Time", time));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
