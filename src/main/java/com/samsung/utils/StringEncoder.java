package com.samsung.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes text in the given charset; an unknown charset leaves the text as it is.
 */
public class StringEncoder {

    public static String encode(String text, String charset) {
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            Logger.d("StringEncoder", e.toString());
            return text;
        }
    }
}
