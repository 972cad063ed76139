package com.samsung.interfaces.bean;

import com.samsung.interfaces.network.protocol.schemas.ClientCfgSchema;

/**
 * The client configuration the server sends with the pricing and the recharge list: the
 * cashier's texts and urls. Until one arrives the texts have their defaults.
 */
public class PayConfigHelper {

    private static PayConfigHelper instance;

    private ClientCfgSchema cfg = new ClientCfgSchema();

    public static synchronized PayConfigHelper getInstance() {
        if (instance == null) {
            instance = new PayConfigHelper();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** A null configuration keeps the current one. */
    public void updateClientCfg(ClientCfgSchema clientCfg) {
        if (clientCfg != null) {
            cfg = clientCfg;
        }
    }

    public long getCfgVersion() {
        return cfg.CfgVersion;
    }

    public String getPayhubTitle() {
        return cfg.PayhubTitle != null ? cfg.PayhubTitle : "收银台";
    }

    public String getCashCoupon() {
        return cfg.CashCoupon != null ? cfg.CashCoupon : "代金券";
    }

    public String getVcUnit() {
        return cfg.VcUnit != null ? cfg.VcUnit : "三星币";
    }

    public String getHelpUrl() {
        return cfg.HelpUrl;
    }

    public String getVCUrl() {
        return cfg.VCUrl;
    }

    public String getIconUrl() {
        return cfg.IconUrl;
    }

    public String getQQ() {
        return cfg.QQ;
    }
}
