package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.AccountSchema;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;

/**
 * The result of an order query (PayResult, e.g. PAY_OK, WAIT) with the signed result for the game
 * and the refreshed account and pay types.
 */
public class QueryRsp extends Response {
    private String PayResult;
    private String AppRespSign;
    private AccountSchema AccountInfo;
    private PayTypesSchema[] PayTypesSchemaList;
    private MarketPaytypeSchema[] MarketPaytypeList;

    public String getPayResult() {
        return PayResult;
    }

    public String getAppRespSign() {
        return AppRespSign;
    }

    public AccountSchema getAccountInfo() {
        return AccountInfo;
    }

    public PayTypesSchema[] getPayTypesSchemaList() {
        return PayTypesSchemaList;
    }

    public MarketPaytypeSchema[] getMarketPaytypeList() {
        return MarketPaytypeList;
    }

    public String getErrMsg() {
        return mHeader.ErrMsg;
    }
}
