/*
 * Turns a string into the lowercase hex MD5 of its UTF-8 bytes, which serves as the cache file
 * name.
 */
package com.samsung.image;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * 将给定字符串通过md5算法转换成长度为32的md5值
     */
    public static String md5(String string) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Pads bytes below 0x10, so 0x0a becomes "0a" and the 16 digest bytes always give 32
            // characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }
}
