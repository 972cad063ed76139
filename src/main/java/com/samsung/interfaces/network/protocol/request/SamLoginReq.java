package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.authentactor.LoginBean;
import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in: the bean's name holds the sign-in JSON (token or auth code), with its OAuth type, the
 * client id and the app's sign.
 */
public class SamLoginReq extends Request {
    private LoginBean bean;
    private String clientId;
    private String sign;

    public SamLoginReq(LoginBean bean, String clientId, String sign) {
        this.bean = bean;
        this.clientId = clientId;
        this.sign = sign;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            obj.put(bodyKey, new JSONObject().put("Name", bean.getName())
                    .put("OAuthType", bean.getOAuthType()).put("ClientId", clientId)
                    .put("Sign", sign));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
