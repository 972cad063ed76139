package com.samsung.utils;

/**
 * Sorts pay type keys by the step they need before paying: the coin (balance) key is paid on its
 * own screen, and the two card kinds load their card list first.
 */
public class PayKeyChecker {

    public static boolean isCoinKey(String key) {
        return PayTypeUtils.isAibeibi(key);
    }

    public static boolean isPhoneCardKey(String key) {
        return PayTypeUtils.isPhoneCard(key);
    }

    public static boolean isGameCardKey(String key) {
        return PayTypeUtils.isGameCard(key);
    }
}
