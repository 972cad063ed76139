/*
 * Builds the body {"ProtocolId": protocolId} for the protocol consent request.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that the user agreed to a protocol.
 */
public class ProtocolRequest extends Request {
    private String protocolId;

    public ProtocolRequest(String protocolId) {
        this.protocolId = protocolId;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // The id goes out as a JSON string exactly as given. A null id leaves the body an
            // empty object, since put with null removes the key.
            obj.put(bodyKey, new JSONObject().put("ProtocolId", protocolId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
