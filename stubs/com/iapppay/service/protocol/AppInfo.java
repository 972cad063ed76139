/*
 * A stand-in for the statistics library's app description (the library cannot be had here).
 */
package com.iapppay.service.protocol;

public class AppInfo {

    private final String packageName;
    private final String versionCode;
    private final String installTime;

    public AppInfo(String name, String packageName, String versionCode, String installTime, String channel) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.installTime = installTime;
    }

    @Override
    public String toString() {
        return packageName + " " + versionCode + " " + installTime;
    }
}
