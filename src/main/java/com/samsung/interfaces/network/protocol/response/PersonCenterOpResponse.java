/*
 * Holds the person center item groups decoded from the body key Ops, or null when that key is
 * missing.
 */
package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.OpGroupSchema;

public class PersonCenterOpResponse extends Response {
    private OpGroupSchema[] Ops;

    public OpGroupSchema[] getOps() {
        return Ops;
    }
}
