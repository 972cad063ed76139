package com.samsung.interfaces.network.protocol.schemas;

/**
 * Client configuration sent with the pricing: its version and the cashier's texts and urls.
 */
public class ClientCfgSchema {
    public long CfgVersion;
    public String PayhubTitle;
    public String HelpUrl;
    public String CashCoupon;
    public String VcUnit;
    public String VCUrl;
    public String IconUrl;
    public String QQ;
}
