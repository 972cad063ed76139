package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;

/**
 * The sign-in client id and key (Base64) of the app, when it has them.
 */
public class SamInfoResp extends Response {
    private boolean HasSamInfo;
    private String Cid;
    private String Ckey;

    public boolean isHasSamInfo() {
        return HasSamInfo;
    }

    public String getCid() {
        return Cid;
    }

    public String getCkey() {
        return Ckey;
    }
}
