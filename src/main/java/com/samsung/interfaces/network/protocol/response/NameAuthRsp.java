package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.RNAStatusSchema;

/**
 * The outcome of a real-name request: the check of the sent data (Verify), the real-name status
 * (RNA) and a temporary token.
 */
public class NameAuthRsp extends Response {
    public VerifySchema Verify;
    public RNAStatusSchema RNA;
    public String TempToken;

    public static class VerifySchema {
        public String result;
        public String msg;
    }
}
