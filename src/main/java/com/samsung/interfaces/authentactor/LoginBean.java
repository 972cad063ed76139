package com.samsung.interfaces.authentactor;

import java.io.Serializable;

/**
 * What the game passes to SdkMainAccount.samLogin: the account client id and secret, the sign,
 * whether the SDK logs in to the server itself (direct) and the oauth type. It travels to
 * SamsungAccountActivity as an intent extra; name carries the credentials JSON to SamLoginReq.
 */
public class LoginBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String client_ID;
    private String client_Secret;
    private String sign;
    private boolean direct;
    private int oAuthType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClient_ID() {
        return client_ID;
    }

    public void setClient_ID(String client_ID) {
        this.client_ID = client_ID;
    }

    public String getClient_Secret() {
        return client_Secret;
    }

    public void setClient_Secret(String client_Secret) {
        this.client_Secret = client_Secret;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public int getOAuthType() {
        return oAuthType;
    }

    public void setOAuthType(int oAuthType) {
        this.oAuthType = oAuthType;
    }
}
