package com.samsung.utils;

import android.content.Context;
import android.text.TextUtils;

public class DeviceKeyUtils {

    private static final String TAG = DeviceKeyUtils.class.getSimpleName();

    // 生成设备标识
    public static String getEncodedDeviceId(Context context) {
        String cheatStr = "";
        String deviceId = DeviceInfoUtils.getImei(context);
        // Both branches combine the Android ID and MAC address, prefixed by the IMEI or, when
        // there is none, by the CPU serial.
        if (TextUtils.isEmpty(deviceId)) {
            // 无IMEI
            cheatStr = DeviceInfoUtils.getCpuSerial() + DeviceInfoUtils.getAndroidId(context) + DeviceInfoUtils.getMacAddress(context);
            cheatStr = StringEncoder.encode(cheatStr, "UTF-8");
        } else {
            cheatStr = deviceId + DeviceInfoUtils.getAndroidId(context) + DeviceInfoUtils.getMacAddress(context);
            cheatStr = StringEncoder.encode(cheatStr, "UTF-8");
        }
        return cheatStr;
    }
}
