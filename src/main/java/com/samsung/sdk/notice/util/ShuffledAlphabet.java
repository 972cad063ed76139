package com.samsung.sdk.notice.util;

import java.security.SecureRandom;

/**
 * The letters and digits in a fresh random order, used as the seed of a one-off key.
 */
public class ShuffledAlphabet {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static byte[] generate() {
        byte[] chars = ALPHABET.getBytes();
        SecureRandom random = new SecureRandom();
        for (int i = chars.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            byte t = chars[i];
            chars[i] = chars[j];
            chars[j] = t;
        }
        return chars;
    }
}
