/*
 * Wraps PayLog for payment statistics. initPayLog registers a header, app details and placeholder
 * user fields, and startSession stamps a session time. Each logEvent sends an event under a
 * session ID built from that time, endSession clears the time, and sendLogs asks PayLog to upload.
 * Failures are logged and never thrown, and one static session time is shared by every caller, so
 * startSession has to come before logEvent.
 */
package com.samsung.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.iapppay.service.logs.PayLog;
import com.iapppay.service.protocol.AppInfo;
import com.iapppay.service.protocol.Header;
import com.iapppay.service.protocol.UserInfo;

import java.util.Map;

/**
 * 支付统计工具类
 */
public final class PayStatistics {

    /**
     * Shared by every logEvent call; it is null until startSession runs and "" after endSession.
     */
    private static String sessionTime;

    /**
     * 支付日志记录初始化
     *
     * @param context
     * @param envelopeId
     * @param signID
     * @param AppID
     * @param promotor
     * @param CPID
     * @param isTestChannel
     */
    public static void initPayLog(Activity context, String envelopeId, String signID, String AppID,
                                  String promotor, String CPID, int isTestChannel) {
        Header header = new Header(envelopeId, signID, AppID, promotor, CPID, isTestChannel);
        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String installtime = "";

            // firstInstallTime is read only above API 8; otherwise an empty install time is sent.
            if (Build.VERSION.SDK_INT > 8) {
                installtime = info.firstInstallTime + "";
            }

            PayLog.init(
                    context,
                    null,
                    header,
                    new AppInfo(appInfo.name, appInfo.packageName,
                            "" + info.versionCode, installtime, ""),
                    new UserInfo("N/A", "N/A", "N/A", "N/A", "N/A", "N/A"), "http://stats.example:9001/",
                    "http://stats.example:9001/", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.d("PayLog", "statistics package name not found");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("PayLog", "PayLog-->init : " + e.getMessage());
        }
    }

    /**
     * 记录支付SESSION
     *
     * @param params
     */
    public static void logEvent(String event, Map<String, String> params) {
        // After startSession at time T the ID is "T_0_27_1". After endSession it is "_0_27_1", and
        // before any startSession it is "null_0_27_1".
        String session = sessionTime + "_"
                + 0
                + "_"
                + 27
                + "_"
                + 1;
        try {
            // A failure while collecting is logged with its message and the event is dropped.
            PayLog.collect(event, session, params);
        } catch (Exception e) {
            Logger.d("PayLog", "PayLog--> collect : " + e.getMessage());
        }
    }

    /**
     * 记录支付SESSION
     *
     * @param event
     */
    public static void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * 开始记录支付SESSION
     */
    public static void startSession() {
        sessionTime = System.currentTimeMillis() + "";
    }

    /**
     * 结束记录支付SESSION
     */
    public static void endSession() {
        sessionTime = "";
    }

    // 发送日志
    public static void sendLogs() {
        try {
            PayLog.sendStatisticsLog();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("PayLog", "PayLog->sendStatisticsLog : "
                    + e.getMessage());
        }
    }

}
