package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;

/**
 * A sent SMS code: Result "OK" or "Wait" starts a countdown of Wait seconds; Msg is shown.
 */
public class SendSmsCodeRep extends Response {
    public String Result;
    public String Msg;
    public int Wait;
}
