/*
 * Decodes with default flags and encodes as one line, NO_WRAP leaving out newlines.
 */
package com.samsung.utils;

import android.util.Base64;

public class Base64Util {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
