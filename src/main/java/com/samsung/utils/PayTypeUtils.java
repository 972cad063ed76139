/*
 * Maps short pay-type codes to yes/no checks and to an icon resource. Each isX method compares the
 * code to one fixed string. getPayTypeIcon tries those checks in turn and asks ResourceHelper for
 * the id of the matching drawable by name, so adding a type means a new check, a new branch and a
 * drawable name.
 */
package com.samsung.utils;

import android.content.Context;

import com.samsung.ui.resource.ResourceHelper;

/**
 * 判断支付方式的工具类
 */
public class PayTypeUtils {

    /**
     * 判断是否为电信卡
     *
     * @param payType
     * @return
     */
    public static boolean isPhoneCard(String payType) {
        // The literal is the receiver of equals, as in every check here, so a null code returns
        // false. The match is exact and case-sensitive, so "TC" fails.
        if ("tc".equals(payType)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断是否为游戏卡
     *
     * @param payType
     * @return
     */
    public static boolean isGameCard(String payType) {
        if ("gc".equals(payType)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断是否为银联支付
     *
     * @param payType
     * @return
     */
    public static boolean isUnionPay(String payType) {
        if ("up".equals(payType)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断是否为爱贝电子币支付
     *
     * @param payType
     * @return
     */
    public static boolean isAibeibi(String payType) {
        if ("vc".equals(payType)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断是否为支付宝支付
     *
     * @param payType
     * @return
     */
    public static boolean isAlipay(String payType) {
        if ("ali".equals(payType)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断是否为财付通支付
     *
     * @param payType
     * @return
     */
    public static boolean isTenpay(String payType) {
        if ("tenpay".equals(payType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否为微信支付
     *
     * @param payType
     * @return
     */
    public static boolean isWeixin(String payType) {
        if ("wx".equals(payType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否为qq支付
     *
     * @param payType
     * @return
     */
    public static boolean isQq(String payType) {
        if ("qq".equals(payType)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断是否为三星支付
     *
     * @param payType
     * @return
     */
    public static boolean isSamsungPay(String payType) {
        if ("sxpay".equals(payType)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getPayTypeIcon(Context context, String payType) {
        // Stays 0 when the code matches none of the nine types, including a null code.
        int icon_id = 0;
        // Checks run in order and the first match wins; the nine codes are distinct, so at most
        // one branch can match.
        if (isPhoneCard(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_phonecard");
        } else if (isGameCard(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_gamecard");
        } else if (isUnionPay(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_unionpay");
        } else if (isAibeibi(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_aibeibi");
        } else if (isAlipay(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_alipay");
        } else if (isTenpay(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_tenpay");
        } else if (isWeixin(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_weixin");
        } else if (isQq(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_qq");
        } else if (isSamsungPay(payType)) {
            icon_id = ResourceHelper.getDrawableId(context, "ipay_icon_paytype_samsung");
        }
        return icon_id;
    }

}
