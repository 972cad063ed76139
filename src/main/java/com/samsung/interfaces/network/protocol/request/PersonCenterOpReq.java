package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the person center items; the body is empty.
 */
public class PersonCenterOpReq extends Request {

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
