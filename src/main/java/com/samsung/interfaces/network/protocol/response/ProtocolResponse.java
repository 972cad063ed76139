package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;

/**
 * The reply to an agreed protocol; Query and Time start the user message query.
 */
public class ProtocolResponse extends Response {
    private boolean Query;
    private long Time;

    public boolean isQuery() {
        return Query;
    }

    public long getTime() {
        return Time;
    }
}
