package com.samsung.utils;

/**
 * Build switch for debug output.
 */
public class DebugConfig {

    public static boolean DEBUG = false;
}
