/*
 * A stand-in for the statistics library (the library and its collecting server cannot be had
 * here): it keeps the collected events in memory and "sends" them by writing them to the log.
 */
package com.iapppay.service.logs;

import android.content.Context;
import android.util.Log;

import com.iapppay.service.protocol.AppInfo;
import com.iapppay.service.protocol.Header;
import com.iapppay.service.protocol.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayLog {

    public static Header sHeader;
    private static String sApp;
    private static final List<String> events = new ArrayList<String>();

    public static void init(Context context, String channel, Header header, AppInfo app, UserInfo user,
            String url, String backupUrl, boolean debug) {
        sHeader = header;
        sApp = app + " " + user;
    }

    public static synchronized void collect(String event, String session, Map<String, String> params) {
        events.add(session + " " + event + (params == null ? "" : " " + params));
    }

    public static synchronized void sendStatisticsLog() {
        for (String e : events) {
            Log.i("PayLog", sHeader + " " + sApp + " " + e);
        }
        events.clear();
    }
}
