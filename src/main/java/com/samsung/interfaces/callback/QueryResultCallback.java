package com.samsung.interfaces.callback;

import com.samsung.interfaces.network.protocol.response.QueryRsp;

/**
 * Outcome of a pay or charge result query.
 */
public interface QueryResultCallback {

    void onSuccess(QueryRsp queryRsp);

    /**
     * @param queryRsp the server's answer, or null when none could be decoded
     */
    void onFail(QueryRsp queryRsp);

    void onCancelQuery();
}
