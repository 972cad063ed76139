/*
 * A process-wide singleton; destroy() drops it, so the next getInstance starts empty with a blank
 * transaction. notifyPricingResponse overwrites every part from the begin-session reply, except
 * that it keeps the transaction when the reply has none. It also passes the lead flag and client
 * configuration on to ViewInfoCache and PayConfigHelper. The other notify methods replace one part
 * each. Getters give defaults where a part may be absent: an empty UID, a zero balance, null
 * names.
 */
package com.samsung.interfaces.bean.cashier;

import com.samsung.SdkConfig;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.ViewInfoCache;
import com.samsung.interfaces.network.protocol.response.BegSessionResponse;
import com.samsung.interfaces.network.protocol.response.PayOrderRsp;
import com.samsung.interfaces.network.protocol.schemas.AccountSchema;
import com.samsung.interfaces.network.protocol.schemas.ExSchema;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.interfaces.network.protocol.schemas.RNAStatusSchema;
import com.samsung.interfaces.network.protocol.schemas.TransSchema;
import com.samsung.interfaces.network.protocol.schemas.UserSchema;
import com.samsung.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's state for one session: the transaction and ware, the user and balance, the pay
 * types and market voucher, and the notice, ad and activity entries. The begin-session reply
 * fills it; later replies (orders, queries, coupons, login) update their parts.
 */
public class CashierPricing {

    private static CashierPricing instance;

    /**
     * Starts as an empty schema so the transaction getters can read it before any reply without a
     * null check.
     */
    private TransSchema trans = new TransSchema();
    private UserSchema user;
    private AccountSchema account;
    private RNAStatusSchema authSchema;
    private PayTypesSchema[] payTypes;
    private MarketPaytypeSchema[] marketPayTypes;
    private ExSchema ex_schema;
    private GuideSchema[] guideSchema;
    private String notifyTitle;
    private String notifyUrl;
    private String adImageUrl;
    private String adSkipUrl;
    private String cashBlock;
    private String profesionalUrl;

    public static synchronized CashierPricing getInstance() {
        if (instance == null) {
            instance = new CashierPricing();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void notifyPricingResponse(BegSessionResponse response) {
        // A reply without a transaction keeps the current one and its token. Every field after
        // this is taken as it comes, so a missing part, such as the pay types, becomes null.
        if (response.getTransSchema() != null) {
            trans = response.getTransSchema();
        }
        user = response.getUserSchema();
        account = response.getAccount();
        payTypes = response.getPayTypes();
        marketPayTypes = response.getmPayTypes();
        ex_schema = response.getEx();
        guideSchema = response.getGuideSchema();
        notifyTitle = response.getNotifyTitle();
        notifyUrl = response.getNotifyUrl();
        adImageUrl = response.getAdImageUrl();
        adSkipUrl = response.getAdSkipUrl();
        cashBlock = response.getCashBlock();
        profesionalUrl = response.getProfesionalUrl();
        // The lead flag and client configuration live in their own singletons; PayConfigHelper
        // keeps its current configuration when this one is null.
        ViewInfoCache.getInstance().setPayHubLeadFlag(response.getLeadFlag());
        PayConfigHelper.getInstance().updateClientCfg(response.getClientCfg());
    }

    /** An order reply carries the transaction token later requests name. */
    public void notifyPayOrder(PayOrderRsp rsp) {
        // A null or empty token keeps the current one.
        if (rsp.TT != null && rsp.TT.length() > 0) {
            trans.TT = rsp.TT;
        }
    }

    public void notifyPayTypeSchema(PayTypesSchema[] schemas) {
        payTypes = schemas;
    }

    public void notifyMarketPaytypeSchemas(MarketPaytypeSchema[] schemas) {
        marketPayTypes = schemas;
    }

    public void notifyAccountSchema(AccountSchema accountSchema) {
        account = accountSchema;
    }

    public void notifyUserSchema(UserSchema userSchema) {
        user = userSchema;
    }

    public void notifyAuthSchema(RNAStatusSchema schema) {
        authSchema = schema;
    }

    public String getTID() {
        return trans.id;
    }

    public String getTT() {
        return trans.TT;
    }

    public String getGName() {
        return trans.GName;
    }

    public long getPrice() {
        return trans.Price;
    }

    public String getUID() {
        // UID falls back to an empty string, while the name getters fall back to null.
        return user != null ? user.UID : "";
    }

    public String getLName() {
        return user != null ? user.lName : null;
    }

    public String getNName() {
        return user != null ? user.nName : null;
    }

    public long getBalance() {
        return account != null ? account.Balance : 0;
    }

    /**
     * The pay types this device can use: Samsung Pay (ID 115) only where it is available.
     */
    public List<PayTypesSchema> getFilterPayType() {
        // Null, not an empty list, when no pay types have been set; callers must tell these two
        // apart.
        if (payTypes == null) {
            return null;
        }
        // Samsung Pay availability is checked once per call, with the context held by SdkConfig.
        boolean samsungPay = DeviceInfoUtils.isSamsungPayAvailable(SdkConfig.getInstance().getContext());
        List<PayTypesSchema> list = new ArrayList<PayTypesSchema>();
        for (PayTypesSchema schema : payTypes) {
            // For example, IDs 101, 115 and 120 give 101, 115, 120 where Samsung Pay is available
            // and 101, 120 elsewhere, in their original order.
            if (samsungPay || schema.ID != 115) {
                list.add(schema);
            }
        }
        return list;
    }

    /** The pay type with this ID, or null. */
    public PayTypesSchema getPayType(int id) {
        // A linear scan; with duplicate IDs, the first one in the array is returned.
        if (payTypes != null) {
            for (PayTypesSchema schema : payTypes) {
                if (schema.ID == id) {
                    return schema;
                }
            }
        }
        return null;
    }

    /** The market voucher in use: the first market pay type, or null. */
    public MarketPaytypeSchema getMarketSchema() {
        // Only the first market pay type is returned; an empty array gives null, as a missing one
        // does.
        return marketPayTypes != null && marketPayTypes.length > 0 ? marketPayTypes[0] : null;
    }

    public String getCashBlock() {
        return cashBlock;
    }

    public ExSchema getEx_schema() {
        return ex_schema;
    }

    public GuideSchema[] getGuideSchema() {
        return guideSchema;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getAdSkipUrl() {
        return adSkipUrl;
    }

    public String getProfesionalUrl() {
        return profesionalUrl;
    }
}
