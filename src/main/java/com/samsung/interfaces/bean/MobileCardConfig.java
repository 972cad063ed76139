/*
 * Holds four card lists in one process-wide instance, one for each pairing of phone or game card
 * with paying or charging. Each list has a has-check and an init setter, and the has-checks let a
 * caller skip loading a list that is already set.
 */
package com.samsung.interfaces.bean;

import com.samsung.interfaces.network.protocol.schemas.CardSchema;

/**
 * The card lists of the phone card and game card channels, loaded once each for paying and for
 * charging.
 */
public class MobileCardConfig {

    private static MobileCardConfig instance;

    /**
     * Null means not loaded and an empty array counts as loaded; passing null to an init method
     * marks that list as not loaded again.
     */
    private CardSchema[] mobileCardPayList;
    private CardSchema[] gameCardPayList;
    private CardSchema[] mobileCardChargeList;
    private CardSchema[] gameCardChargeList;

    public static synchronized MobileCardConfig getInstance() {
        if (instance == null) {
            instance = new MobileCardConfig();
        }
        return instance;
    }

    public boolean hasMobileCardPayList() {
        return mobileCardPayList != null;
    }

    public boolean hasGameCardPayList() {
        return gameCardPayList != null;
    }

    public boolean hasMobileCardChargeList() {
        return mobileCardChargeList != null;
    }

    public boolean hasGameCardChargeList() {
        return gameCardChargeList != null;
    }

    public void initMobileCardPayList(CardSchema[] cards) {
        mobileCardPayList = cards;
    }

    public void initGameCardPayList(CardSchema[] cards) {
        gameCardPayList = cards;
    }

    public void initMobileCardChargeList(CardSchema[] cards) {
        mobileCardChargeList = cards;
    }

    public void initGameCardChargeList(CardSchema[] cards) {
        gameCardChargeList = cards;
    }
}
