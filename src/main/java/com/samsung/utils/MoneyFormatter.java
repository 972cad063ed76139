/*
 * Turns an amount in hundredths into text with two decimals, drops zero decimals, and adds the
 * unit after a space when one is given; both overloads do the same.
 */
package com.samsung.utils;

import android.text.TextUtils;

public final class MoneyFormatter {

    /**
     * 格式化金额
     *
     * @param amount
     * @return
     */
    public static String formatAmount(int amount, String unit) {
        String text = String.format("%2.2f", amount / 100.0);
        // 1500 gives "15.00", which is cut to "15" along with its separator; 1550 gives "15.50",
        // which is cut to "15.5".
        if (text.endsWith("00")) {
            text = text.substring(0, text.length() - 3);
        } else if (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return TextUtils.isEmpty(unit) ? text : text + " " + unit;
    }

    /**
     * 格式化金额
     *
     * @param amount
     * @return
     */
    public static String formatAmount(float amount, String unit) {
        String text = String.format("%2.2f", amount / 100.0);
        if (text.endsWith("00")) {
            text = text.substring(0, text.length() - 3);
        } else if (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return TextUtils.isEmpty(unit) ? text : text + " " + unit;
    }
}
