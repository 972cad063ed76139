/*
 * Signs "appId&packageName" with an RSA private key and returns an empty string on any failure.
 */
package com.samsung.sdk.notice.main;

import android.text.TextUtils;

import com.samsung.utils.Logger;
import com.samsung.utils.RSAHelper;

/**
 * 计算根据url请求公告接口的参数
 */
public class SamsungNoticeSignUtils {

    public static final String TAG = SamsungNoticeSignUtils.class.getSimpleName();

    /**
     * Checks appId, privateKey, then packageName; the first empty one logs and returns "". E.g.
     * appId "123" and packageName "a.b" sign the text "123&a.b"; a signing exception also yields
     * "".
     */
    public static String getNoticeParams(String appId, String packageName, String privateKey) {
        if (TextUtils.isEmpty(appId)) {
            Logger.log(TAG, "appid == null");
            return "";
        }

        if (TextUtils.isEmpty(privateKey)) {
            Logger.log(TAG, "privateKey == null");
            return "";
        }

        if (TextUtils.isEmpty(packageName)) {
            Logger.log(TAG, "packageName == null");
            return "";
        }

        try {
            String appIdAndPackageName = appId + "&" + packageName;
            Logger.log(TAG, "appid和包名的json串 ==" + appIdAndPackageName);

            return RSAHelper.signForPKCS1(appIdAndPackageName, privateKey);
        } catch (Exception e) {
            Logger.log(TAG, "数据加密失败。。。。：" + e.toString());
            return "";
        }

    }
}
