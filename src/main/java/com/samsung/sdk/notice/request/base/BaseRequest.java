package com.samsung.sdk.notice.request.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request body: the header "H" and "E" from {@link RequestHeader}, then the subclass's part.
 */
public abstract class BaseRequest {

    public final String dataKey = "Data";

    protected RequestHeader header = new RequestHeader();

    protected abstract JSONObject buildBody(JSONObject body);

    /**
     * The JSON text to send, or null when the header can't be built.
     */
    public String buildRequestBody() {
        try {
            JSONObject body = buildBody(header.addHeader(new JSONObject()));
            return body == null ? null : body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
