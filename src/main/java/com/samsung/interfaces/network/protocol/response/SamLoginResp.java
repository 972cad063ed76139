package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.interfaces.network.protocol.schemas.RNAStatusSchema;
import com.samsung.interfaces.network.protocol.schemas.UserSchema;

/**
 * A sign-in: the user, the auth and real-name status, the guides (GuideSchema real-name,
 * GuideSchemaEx privacy) and Query and Time for the user message query.
 */
public class SamLoginResp extends Response {
    private UserSchema UserInfo;
    private RNAStatusSchema AuthSchema;
    private RNAStatusSchema RnaStatusSchema;
    private GuideSchema[] GuideSchema;
    private GuideSchema[] GuideSchemaEx;
    private boolean Query;
    private long Time;

    public UserSchema getUserInfo() {
        return UserInfo;
    }

    public RNAStatusSchema getAuthSchema() {
        return AuthSchema;
    }

    public RNAStatusSchema getRnaStatusSchema() {
        return RnaStatusSchema;
    }

    public GuideSchema[] getGuideSchema() {
        return GuideSchema;
    }

    public GuideSchema[] getGuideSchemaEx() {
        return GuideSchemaEx;
    }

    public boolean isQuery() {
        return Query;
    }

    public long getTime() {
        return Time;
    }
}
