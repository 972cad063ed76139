/*
 * A stand-in for the statistics library's user description (the library cannot be had here).
 */
package com.iapppay.service.protocol;

public class UserInfo {

    private final String[] fields;

    public UserInfo(String f1, String f2, String f3, String f4, String f5, String f6) {
        fields = new String[] {f1, f2, f3, f4, f5, f6};
    }

    @Override
    public String toString() {
        return String.join("/", fields);
    }
}
