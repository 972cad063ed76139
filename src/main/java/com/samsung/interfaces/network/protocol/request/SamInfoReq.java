/*
 * Builds the body with "Country" and "ResourceType" to request the app's sign-in credentials.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the app's sign-in client id and key.
 */
public class SamInfoReq extends Request {
    private String country;
    private String resourceType;

    public SamInfoReq(String country, String resourceType) {
        this.country = country;
        this.resourceType = resourceType;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // Both strings go out unchanged. A null one drops its key, because org.json's put
            // removes keys given null.
            obj.put(bodyKey, new JSONObject().put("Country", country)
                    .put("ResourceType", resourceType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
