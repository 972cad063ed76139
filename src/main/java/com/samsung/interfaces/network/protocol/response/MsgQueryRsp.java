package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.UserMsgSchema;

/**
 * The user's new messages; Query tells whether to ask again when there are none.
 */
public class MsgQueryRsp extends Response {
    private UserMsgSchema[] UserMsgSchema;
    private boolean Query;

    public UserMsgSchema[] getUserMsgSchema() {
        return UserMsgSchema;
    }

    public boolean isQuery() {
        return Query;
    }
}
