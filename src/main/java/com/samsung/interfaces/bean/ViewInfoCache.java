package com.samsung.interfaces.bean;

/**
 * Which cashier screen the session opens, as the begin-session reply says (lead flag): 1 the coin
 * pay screen, 2 the mini cashier, anything else the full cashier.
 */
public class ViewInfoCache {

    private static ViewInfoCache instance;

    private int payHubLeadFlag;

    public static synchronized ViewInfoCache getInstance() {
        if (instance == null) {
            instance = new ViewInfoCache();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public int getPayHubLeadFlag() {
        return payHubLeadFlag;
    }

    public void setPayHubLeadFlag(int payHubLeadFlag) {
        this.payHubLeadFlag = payHubLeadFlag;
    }
}
