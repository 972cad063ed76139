package com.samsung.interfaces.network.framwork;

import com.samsung.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the pay protocol: {"Header": {"Version", "AppId"}, "Body": {...}}, where each
 * request puts its own body under {@link #bodyKey}.
 */
public abstract class Request {

    private static final String headerKey = "Header";
    public static final String bodyKey = "Body";

    protected abstract JSONObject appendBody(JSONObject obj);

    /**
     * @return the request JSON text that is sent to the server
     */
    public String execute() throws JSONException {
        JSONObject header = new JSONObject();
        header.put("Version", ABSHeader.Version_SDK);
        header.put("AppId", SdkConfig.getInstance().appId);
        JSONObject obj = new JSONObject();
        obj.put(headerKey, header);
        return appendBody(obj).toString();
    }
}
