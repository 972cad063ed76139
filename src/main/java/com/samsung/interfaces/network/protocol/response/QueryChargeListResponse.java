/*
 * Holds the decoded recharge choice reply. Each field takes the body key of its own name, so the
 * user here comes from "User" rather than "UserSchema".
 */
package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.AccountSchema;
import com.samsung.interfaces.network.protocol.schemas.ClientCfgSchema;
import com.samsung.interfaces.network.protocol.schemas.ExSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.interfaces.network.protocol.schemas.RechrSchema;
import com.samsung.interfaces.network.protocol.schemas.UserSchema;

/**
 * The recharge choices: amounts (Selects), pay types (RechrTypes), PayTypes "ALL" when the rebate
 * applies to every pay type, and the user, account, configuration and recharge activity.
 */
public class QueryChargeListResponse extends Response {
    private ClientCfgSchema ClientCfg;
    private UserSchema User;
    private AccountSchema Account;
    private RechrSchema[] Selects;
    /**
     * A String here, unlike the PayTypes arrays in other replies. value() turns whatever JSON sits
     * under this key into text, so an array would arrive as its JSON text and a plain "ALL" as
     * that word.
     */
    private String PayTypes;
    private ExSchema Ex;
    /**
     * The recharge pay type list comes from the key "RechrTypes", not "PayTypes".
     */
    private PayTypesSchema[] RechrTypes;

    public ClientCfgSchema getClientCfg() {
        return ClientCfg;
    }

    public UserSchema getUser() {
        return User;
    }

    public AccountSchema getAccount() {
        return Account;
    }

    public RechrSchema[] getSelects() {
        return Selects;
    }

    public String getPayTypes() {
        return PayTypes;
    }

    public ExSchema getEx() {
        return Ex;
    }

    public PayTypesSchema[] getRechrTypes() {
        return RechrTypes;
    }
}
