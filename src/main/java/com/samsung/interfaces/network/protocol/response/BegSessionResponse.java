/*
 * Carries the decoded begin-session reply. Response.decodeJson sets each private field from the
 * body key spelled exactly like it, so these field names are the wire keys. The getters only read
 * values; nothing here checks or derives them. Absent keys leave objects, arrays and strings null
 * and LeadFlag 0.
 */
package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.AccountSchema;
import com.samsung.interfaces.network.protocol.schemas.ClientCfgSchema;
import com.samsung.interfaces.network.protocol.schemas.ExSchema;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.interfaces.network.protocol.schemas.TransSchema;
import com.samsung.interfaces.network.protocol.schemas.UserSchema;

/**
 * The pricing of a begin session: the transaction, the user and account, the pay types and
 * market pay types, the guides (GuideSchema real-name, GuideSchemaEx privacy), the client
 * configuration, the cashier's lead flag, notice, ad, cash block text and activity url.
 */
public class BegSessionResponse extends Response {
    private TransSchema TransSchema;
    private UserSchema UserSchema;
    private AccountSchema Account;
    private PayTypesSchema[] PayTypes;
    /**
     * Read from the body key "mPayTypes", lowercase m included. Renaming the field changes the key
     * it reads.
     */
    private MarketPaytypeSchema[] mPayTypes;
    private ExSchema Ex;
    private GuideSchema[] GuideSchema;
    /**
     * Has the same schema type as GuideSchema but is decoded from its own key, "GuideSchemaEx".
     */
    private GuideSchema[] GuideSchemaEx;
    private ClientCfgSchema ClientCfg;
    /**
     * Decoded through BigDecimal, so a fractional JSON value is truncated and a missing key gives
     * 0.
     */
    private int LeadFlag;
    private String NotifyTitle;
    private String NotifyUrl;
    private String AdImageUrl;
    private String AdSkipUrl;
    private String CashBlock;
    /**
     * Matches the body key "ProfesionalUrl" exactly as spelled. Changing the spelling would stop
     * this field from being filled.
     */
    private String ProfesionalUrl;

    public TransSchema getTransSchema() {
        return TransSchema;
    }

    public UserSchema getUserSchema() {
        return UserSchema;
    }

    public AccountSchema getAccount() {
        return Account;
    }

    public PayTypesSchema[] getPayTypes() {
        return PayTypes;
    }

    public MarketPaytypeSchema[] getmPayTypes() {
        return mPayTypes;
    }

    public ExSchema getEx() {
        return Ex;
    }

    public GuideSchema[] getGuideSchema() {
        return GuideSchema;
    }

    public GuideSchema[] getGuideSchemaEx() {
        return GuideSchemaEx;
    }

    public ClientCfgSchema getClientCfg() {
        return ClientCfg;
    }

    public int getLeadFlag() {
        return LeadFlag;
    }

    public String getNotifyTitle() {
        return NotifyTitle;
    }

    public String getNotifyUrl() {
        return NotifyUrl;
    }

    public String getAdImageUrl() {
        return AdImageUrl;
    }

    public String getAdSkipUrl() {
        return AdSkipUrl;
    }

    public String getCashBlock() {
        return CashBlock;
    }

    public String getProfesionalUrl() {
        return ProfesionalUrl;
    }
}
