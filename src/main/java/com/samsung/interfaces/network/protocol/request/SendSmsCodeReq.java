/*
 * Builds the body {"Phone": phone} for the SMS code request.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for an SMS code sent to the phone number.
 */
public class SendSmsCodeReq extends Request {
    private String phone;

    public SendSmsCodeReq(String phone) {
        this.phone = phone;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // The number is sent as given, with no format check here. A null phone leaves the body
            // an empty object.
            obj.put(bodyKey, new JSONObject().put("Phone", phone));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
