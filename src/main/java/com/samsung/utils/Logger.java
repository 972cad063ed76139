package com.samsung.utils;

import android.util.Log;

/**
 * The SDK's log: every message goes to {@link android.util.Log} under the given tag; the parts of
 * a message are joined with spaces. Debug and info output is written only while
 * {@link DebugConfig#DEBUG} is on, warnings and errors always.
 */
public class Logger {

    private static final String DEFAULT_TAG = "SamsungSdk";

    public static boolean isDebug() {
        return DebugConfig.DEBUG;
    }

    public static void d(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int priority, String tag, Object... msg) {
        if (priority < Log.WARN && !isDebug()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Object part : msg) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
        if (msg.length == 0) {
            // A single argument is the message itself.
            text.append(tag);
            tag = DEFAULT_TAG;
        }
        Log.println(priority, tag == null || tag.isEmpty() ? DEFAULT_TAG : tag, text.toString());
    }
}
