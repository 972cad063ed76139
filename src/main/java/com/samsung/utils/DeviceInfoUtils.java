/*
 * Static helpers that read device and app facts: SIM and device identifiers, Android ID, Wi-Fi
 * MAC, CPU serial, model, OS and target SDK, network and storage state, and whether a vendor
 * payment service is present; unit, time and random-string helpers sit beside them. Most readers
 * catch their own exceptions and return a fallback such as "", 0 or a fixed default string, so
 * callers usually get a value even without a permission. getImei calls per-slot telephony methods
 * by reflection through invokeDeviceId before falling back to the plain device ID. Nothing is
 * stored between calls.
 */
package com.samsung.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 收集用户设备信息的工具类
 */
public class DeviceInfoUtils {

    private static final String TAG = DeviceInfoUtils.class.getSimpleName();

    // 得到手机卡标识
    public static String getSubscriberId(Context context) {
        // Only a thrown exception, such as a missing permission, yields ""; a null from the
        // manager is returned as is.
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return mTelephonyMgr.getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取设备唯一标识(可能为多个，使用逗号进行分隔)
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        TelephonyManager mTelephonyMgr = null;
        String imei1 = "";
        String imei2 = "";
        String imei = "";
        // If either slot call throws, the whole pair is retried with getDeviceId(int), so a value
        // already read from slot 0 can be replaced.
        try {
            mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //尝试获取双卡手机设备唯一标识
            imei1 = invokeDeviceId(mTelephonyMgr, "getDeviceIdGemini", 0);
            imei2 = invokeDeviceId(mTelephonyMgr, "getDeviceIdGemini", 1);
        } catch (Exception e) {
            try {
                //尝试获取单卡手机设备唯一标识
                imei1 = invokeDeviceId(mTelephonyMgr, "getDeviceId", 0);
                imei2 = invokeDeviceId(mTelephonyMgr, "getDeviceId", 1);
            } catch (Exception ex) {
                Logger.e(TAG, "get device id fail" + e.toString());
            }
        }
        // Two IDs are joined as "id1,id2" and a single one is returned alone. With none, the
        // no-argument getDeviceId is tried, and "" is kept when the manager is null.
        if (!TextUtils.isEmpty(imei1) && !TextUtils.isEmpty(imei2)) {
            imei = imei1 + "," + imei2;
        } else if (!TextUtils.isEmpty(imei1)) {
            imei = imei1;
        } else if (!TextUtils.isEmpty(imei2)) {
            imei = imei2;
        } else if (mTelephonyMgr != null) {
            try {
                imei = mTelephonyMgr.getDeviceId();
            } catch (Exception e) {
                Logger.e(TAG, "mTelephonyMgr.getDeviceId() fail" + e.toString());
            }
        }
        return imei;
    }

    /**
     * 通过反射获取设备唯一标识
     *
     * @param mTelephonyMgr
     * @param predictedMethodName
     * @param slotId
     * @return 设备唯一标识
     * @throws Exception
     */
    private static String invokeDeviceId(TelephonyManager mTelephonyMgr, String predictedMethodName, int slotId) throws Exception {

        String imei = null;
        Method deviceIdMethod = null;
        // Reflection runs on the manager's runtime class. getMethod finds only public methods that
        // take one int, and a missing one throws NoSuchMethodException to the caller; a null
        // result gives null.
        Class<?> telephonyClass = Class.forName(mTelephonyMgr.getClass().getName());
        deviceIdMethod = telephonyClass.getMethod(predictedMethodName, int.class);
        Object ret = deviceIdMethod.invoke(mTelephonyMgr, slotId);
        if (ret != null) {
            imei = ret.toString();
        }
        return imei;
    }

    // 获取ANDROID_ID
    public static String getAndroidId(Context context) {
        try {
            // Reads through Settings.System with the Secure key name; null and exceptions both
            // become "".
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
            return androidId;
        } catch (Exception e) {
            return "";
        }
    }

    // 获取mac地址
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            // From Android M on, the wlan0 interface is read instead of the Wi-Fi manager's
            // connection info. An exception outside that reader leaves mac as "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mac = getWlanMacAddress();
            } else {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = (null == wifiManager ? null : wifiManager
                        .getConnectionInfo());
                if (null != wifiInfo) {
                    mac = wifiInfo.getMacAddress();
                }
                mac = (TextUtils.isEmpty(mac) ? "" : mac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    private static String getWlanMacAddress() {
        // This default is returned when no interface is named wlan0 or the interface listing
        // throws. An interface with no hardware address gives "" instead.
        String macSerial = "02:00:00:00:00:00";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder address = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two uppercase hex digits and shows negative bytes
                    // unsigned, so {0x0A, (byte) 0xFF} becomes "0A:FF" once the last colon is
                    // removed.
                    address.append(String.format("%02X:", b));
                }

                if (address.length() > 0) {
                    address.deleteCharAt(address.length() - 1);
                }
                macSerial = address.toString();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    // 获取设备唯一标识
    public static String getUniqueId(Context context) {
        return DeviceIdentity.getUniqueId(context);
    }

    // 获取手机型号
    public static String getModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
        return model;
    }

    // 获取设置的targetsdk
    public static int getTargetSdkVersion(Context context) {
        // Stays 0 when the application info cannot be read.
        int target = 0;
        try {
            target = context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
        return target;
    }

    // 跳转到设置详情页
    public static void openAppSettings(Context context) {
        try {
            // Opens this package's system app-details screen; a failed start is logged, not
            // thrown.
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("111", "跳到设置详情页失败");
        }
    }

    // 获取android操作系统的版本号
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuSerial() {
        String line = "";
        String serial = "";
        // Sixteen zeros are returned when no Serial line is found, the output ends, or reading
        // fails.
        String ret = "0000000000000000";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Reads at most 99 lines and takes the first one containing "Serial". The trimmed text
            // after its first colon is the result, so "Serial : abc123" gives "abc123".
            for (int i = 1; i < 100; i++) {
                line = input.readLine();
                if (line != null) {
                    if (line.indexOf("Serial") > -1) {
                        serial = line.substring(line.indexOf(":") + 1,
                                line.length());
                        ret = serial.trim();
                        break;
                    }
                } else {
                    return ret;
                }
            }
        } catch (IOException e) {
            Logger.d(TAG, e.toString());
        } finally {
            // Ends the child and closes its streams on every exit.
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }

    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context; otherwise true only when an active network exists and
        // reports itself connected.
        if (null == context) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * sdcard是否可用
     *
     * @return
     */
    public static boolean isSdCardMounted() {
        // Only a read-write mount counts; a read-only mount reports a different state and gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 是否为横屏展示标志，默认为1
     *
     * @param context
     * @return
     */
    public static int getLandscapeMark(Context context) {
        // Reads the private preferences file and returns 1 when the key was never written.
        return context.getSharedPreferences("iapppay_config", Context.MODE_PRIVATE).getInt("mark_landscape",
                1);
    }

    public static String formatTime(long time) {
        // Formats epoch milliseconds in the device's default time zone and locale, with a new
        // formatter for each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    public static int dpToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest integer: 11 dp at
        // density 1.5 is 16.5, which gives 17.
        return (int) (dip * density + 0.5F);
    }

    @SuppressLint("WrongConstant")
    public static boolean isSamsungPayAvailable(Context context) {
        // The checks run in order, and the first failure logs its reason and returns false. Brand
        // or manufacturer must match the vendor name ignoring case, the payment app must be
        // installed, it must share the platform's signature, its SDK service must exist, and the
        // agent package must be installed.
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;

        if ("Samsung".compareToIgnoreCase(brand) == 0 || "Samsung".compareToIgnoreCase(manufacturer) == 0) {  //check whether its samsung device

        } else {
            Logger.d(TAG,"三星pay不可用原因，This is not SAMSUNG device");
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.samsung.android.spay",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e1) {
            Logger.d(TAG,"三星pay不可用原因，There is no SAMSUNGPAY package");
            return false;
        }
        // SIGNATURE_MATCH means the payment app is signed with the same certificate as the
        // "android" system package.
        boolean isIntegrityCheckSuccess = PackageManager.SIGNATURE_MATCH == context.getPackageManager().
                checkSignatures("android", "com.samsung.android.spay");
        if (isIntegrityCheckSuccess) {  // Integrity check successful
        } else {
            Logger.d(TAG,"三星pay不可用原因,Integrity check failed");
            return false;
        }
        try {
            ComponentName componentName = new ComponentName("com.samsung.android.spay",
                    "com.samsung.android.spay.sdk.v2.service.SPaySDKV2Service");
            PackageManager pm = context.getPackageManager();
            pm.getServiceInfo(componentName,
                    PackageManager.GET_SERVICES);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG,"三星pay不可用原因,Spay SDK Service doesn't exist");
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.skms.android.agent", PackageManager.GET_SERVICES);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG,"三星pay不可用原因,No eSE Model");
            return false;
        }
        return true;
    }

    public static synchronized String randomString(int length) {
        String rString = null;
        try {
            // A NoSuchAlgorithmException here, or a negative length, is caught and leaves the
            // result null; a length of 0 gives "".
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            char[] value = new char[length];
            char lowerLimit = '\040';
            char upperLimit = '\173';
            // nextInt(gap) + lowerLimit yields character codes from 32 to 122, a range of 91
            // values.
            int gap = upperLimit - lowerLimit;
            // Slots are filled from the end, so for length 3 the indices 2, 1 and 0 are written. A
            // draw that is not a letter or digit is undone by length++, so the same slot is drawn
            // again.
            while (length-- != 0) {
                char character = (char) (random.nextInt(gap) + lowerLimit);
                if (Character.isLetter(character)
                        || Character.isDigit(character)) { // check if the character is a letter or number
                    if ((character >= '\uDC00') && (character <= '\uDFFF')) {
                        if (length == 0)
                            length++;
                        else {
                            value[length] = character;
                            length--;
                            value[length] = (char) ('\uD800' + random
                                    .nextInt(128));
                        }
                    } else if ((character >= '\uD800')
                            && (character <= '\uDB7F')) {
                        if (length == 0)
                            length++;
                        else {
                            value[length] = (char) ('\uDC00' + random
                                    .nextInt(128));
                            length--;
                            value[length] = character;
                        }
                    } else if ((character >= '\uDB80')
                            && (character <= '\uDBFF'))
                        length++;
                    else
                        value[length] = character;
                } else {
                    length++;
                }
            }
            rString = new String(value);
        } catch (GeneralSecurityException gse) {
            gse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rString;
    }
}
