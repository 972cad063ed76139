package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;

/**
 * A placed order: TT and OT name it for queries; Invoke says how to pay ("NO", "WEB", "DAT",
 * "SDK"), with PayParam, Channel and isHidden for that step.
 */
public class PayOrderRsp extends Response {
    public String TT;
    public String OT;
    public String Invoke;
    public String PayParam;
    public String Channel;
    public boolean isHidden;
}
