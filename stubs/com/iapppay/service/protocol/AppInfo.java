/*
 * A stand-in for the statistics library's app description (the library cannot be had here).
 */
package com.iapppay.service.protocol;

public class AppInfo {

    public String name;
    public String packageName;
    public String versionCode;
    public String installTime;
    public String channel;

    public AppInfo(String name, String packageName, String versionCode, String installTime, String channel) {
        this.name = name;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.installTime = installTime;
        this.channel = channel;
    }

    @Override
    public String toString() {
        return packageName + " " + versionCode + " " + installTime;
    }
}
