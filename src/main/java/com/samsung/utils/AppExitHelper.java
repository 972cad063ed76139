package com.samsung.utils;

import android.os.Process;

/**
 * Ends the process of the app that embeds the SDK.
 */
public class AppExitHelper {

    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
