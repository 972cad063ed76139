/*
 * Built through four factories: a pay order with a channel or with a market voucher, a charge
 * order with an amount, and a report bean with channel, TID and UID. The pay type getters read the
 * channel first and fall back to the market voucher. getPayChannelEntry chooses which handler
 * class to load from the channel's key.
 */
package com.samsung.interfaces.bean;

import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.utils.PayTypeUtils;

import java.io.Serializable;

/**
 * One order: the pay type (or market voucher) chosen in the cashier, the charge amount, and what
 * the server's order reply adds (pay param, hidden flag, order channel). It travels in intents,
 * so everything it holds is serializable.
 */
public class OrderBean implements Serializable {

    /** The class that pays through a channel SDK (Invoke "SDK"). */
    private static final String PAY_CHANNEL_ENTRY = "com.samsung.pay.channel.uppay.UpPayHandler";
    /** The class that pays a phone card or a game card. */
    private static final String CARD_CHANNEL_ENTRY = "com.samsung.pay.channel.card.CardPayHandler";

    /**
     * Each factory sets at most one of these two.
     */
    private PayTypesSchema payChannel;
    private MarketPaytypeSchema marketPaytypeSchema;
    private boolean charge;
    /** 充值金额，单位分 */
    private int amount;
    /**
     * A copy of CashierPricing's token taken when the bean is built, so a later token from
     * notifyPayOrder does not reach beans that already exist.
     */
    private String TT;
    private String payParam;
    private boolean hidden;
    private String payOrderChannel;
    /** 上报用：渠道、交易号、用户号 */
    private String channel;
    private String TID;
    private String UID;

    /**
     * A pay order: charge stays false and amount stays 0.
     */
    public static OrderBean buildPayOrderBean(PayTypesSchema payChannel) {
        OrderBean bean = new OrderBean();
        bean.payChannel = payChannel;
        bean.TT = CashierPricing.getInstance().getTT();
        return bean;
    }

    public static OrderBean buildPayOrderBean(MarketPaytypeSchema marketPaytypeSchema) {
        OrderBean bean = new OrderBean();
        bean.marketPaytypeSchema = marketPaytypeSchema;
        bean.TT = CashierPricing.getInstance().getTT();
        return bean;
    }

    /**
     * A charge order keeps the amount as given, for example 600 for 6.00.
     */
    public static OrderBean buildChargeOrderBean(PayTypesSchema payChannel, int amount) {
        OrderBean bean = new OrderBean();
        bean.payChannel = payChannel;
        bean.amount = amount;
        bean.charge = true;
        bean.TT = CashierPricing.getInstance().getTT();
        return bean;
    }

    /**
     * The report bean does not read CashierPricing, so its TT stays null.
     */
    public static OrderBean buildReportOrderBean(PayTypesSchema payChannel, String payParam,
                                                 String channel, String tid, String uid) {
        OrderBean bean = new OrderBean();
        bean.payChannel = payChannel;
        bean.payParam = payParam;
        bean.channel = channel;
        bean.TID = tid;
        bean.UID = uid;
        return bean;
    }

    public PayTypesSchema getPayChannel() {
        return payChannel;
    }

    public MarketPaytypeSchema getMarketPaytypeSchema() {
        return marketPaytypeSchema;
    }

    /** The key HubFactory keeps the channel plug-in under. */
    public String getPayChannelName() {
        // The same value as getPayTypeKey, so it is null for a bean built from a market voucher.
        return getPayTypeKey();
    }

    public String getPayChannelEntry() {
        // Phone card and game card keys go to the card handler; every other key goes to the
        // channel SDK handler.
        if (PayTypeUtils.isPhoneCard(getPayTypeKey()) || PayTypeUtils.isGameCard(getPayTypeKey())) {
            return CARD_CHANNEL_ENTRY;
        }
        return PAY_CHANNEL_ENTRY;
    }

    public String getPayTypeKey() {
        return payChannel != null ? payChannel.Key : null;
    }

    public String getPayTypeName() {
        if (payChannel != null) {
            return payChannel.Name;
        }
        return marketPaytypeSchema != null ? marketPaytypeSchema.name : null;
    }

    /** The pay type id: the channel's ID, else the market voucher's id, else 0. */
    public int getPayType() {
        if (payChannel != null) {
            // ID is a boxed number, so the channel must carry one for this unboxing.
            return payChannel.ID.intValue();
        }
        // 0 when neither a channel nor a voucher is set.
        return marketPaytypeSchema != null ? marketPaytypeSchema.id : 0;
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public int getAmount() {
        return amount;
    }

    public String getTT() {
        return TT;
    }

    public String getPayParam() {
        return payParam;
    }

    public void setPayParam(String payParam) {
        this.payParam = payParam;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPayOrderChannel() {
        return payOrderChannel;
    }

    public void setPayOrderChannel(String payOrderChannel) {
        this.payOrderChannel = payOrderChannel;
    }

    public String getChannel() {
        return channel;
    }

    public String getTID() {
        return TID;
    }

    public String getUID() {
        return UID;
    }
}
