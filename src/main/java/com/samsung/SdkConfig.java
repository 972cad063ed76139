/*
 * Holds SDK-wide settings in one lazily created, process-wide instance. Most values are public
 * fields that callers set directly, a few are reached through getters and setters, and the device
 * identifier is derived from the stored application Context on demand, so setContext must run
 * before getDeviceId can return a value.
 */
package com.samsung;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.utils.DeviceKeyUtils;

/**
 * Sdk内部全局变量配置类
 */
public class SdkConfig {

    public static final String TAG = SdkConfig.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile SdkConfig instance;

    /** 应用级Context */
    private Context context;

    public String appId = "";

    public String clientId;

    public String version;

    /** 设备标识，首次获取时生成 */
    private String deviceId = "";

    public String packageName;

    public String channel = "OTHER";

    /** 账号客户端信息，由SdkMainAccount.getSamInfo写入 */
    public String samCid;

    public String samCkey;

    private String name = "";

    /** 默认1 */
    public int type = 1;

    /** 广告开关 */
    private boolean enabled = true;

    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Computed lazily: while the cached value is empty or no Context is set, each call tries
     * again, so a call made before setContext returns the empty string.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId) && context != null) {
            deviceId = DeviceKeyUtils.getEncodedDeviceId(context);
        }
        return deviceId;
    }

    /** 设备标识，最长40个字符 */
    public String getShortDeviceId() {
        String udid = getDeviceId();
        if (TextUtils.isEmpty(udid)) {
            return "";
        } else {
            // Example: a 64-character id yields its first 40 characters, while an id of 40
            // characters or fewer is returned unchanged.
            return udid.length() > 40 ? udid.substring(0, 40) : udid;
        }
    }

    public boolean isAdEnabled() {
        return enabled;
    }

    public void setAdEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
