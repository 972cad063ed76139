package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;

/**
 * A failed reply, e.g. the error JSON HttpReqTask builds: only the header.
 */
public class ErrorRsp extends Response {

    public String getErrorMsg() {
        return mHeader.ErrMsg;
    }
}
