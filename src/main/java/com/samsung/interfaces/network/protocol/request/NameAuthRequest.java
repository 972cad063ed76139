/*
 * Builds the real-name body from the RnaInfo schema's JSON, the guide token and the need flags.
 */
package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.protocol.schemas.RnaInfoSchema;
import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the real-name data with the guide's token and flags.
 */
public class NameAuthRequest extends Request {
    /**
     * Must be non-null, since appendBody calls its toJson.
     */
    private RnaInfoSchema rnaInfo;
    private String guideToken;
    private int needFlags;

    public NameAuthRequest(RnaInfoSchema rnaInfo, String guideToken, int needFlags) {
        this.rnaInfo = rnaInfo;
        this.guideToken = guideToken;
        this.needFlags = needFlags;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            // A null guideToken drops the "GuideToken" key, because org.json's put removes a key
            // when given null. needFlags always goes out as a JSON number.
            obj.put(bodyKey, new JSONObject().put("RnaInfo", rnaInfo.toJson())
                    .put("GuideToken", guideToken).put("NeedFlags", needFlags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
