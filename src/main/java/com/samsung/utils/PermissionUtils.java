/*
 * Permission helpers: a runtime-permission check and request for API 23 and up, and an app-op
 * check through a reflective call to AppOpsManager.noteOp that turns every failure into 0.
 */
package com.samsung.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionUtils {

    /******************************************
     *             MARSHMALLOW
     ******************************************/
    /**
     * 判断某项权限是否已被授权
     * @return 已授权返回true，未授权返回false
     */
    @TargetApi(23)
    public static boolean hasPermission(Activity activity , String permission){
        // checkSelfPermission exists only from API 23. @TargetApi silences lint but does not guard
        // older devices, so callers must check the SDK level first.
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 请求用户授权
     * @param permissions 需要授权的权限
     * @param requestCode 请求码，用于回调的时候判断，一般是一个int类型的常量，如：
     *  private static final int REQUEST_CODE_CAMERA = 1;
     */
    @TargetApi(23)
    public static void requestPermission(Activity activity , String[] permissions, int requestCode) {
        // The user's answer comes back to the Activity's onRequestPermissionsResult with this
        // requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 通过反射调用AppOpsManager.noteOp判断权限
     *
     * @return noteOp的返回值，系统低于4.4或调用失败时返回0
     */
    public static int checkAppOp(Context context ,int op) {
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class[] parameter = new Class[]{int.class, int.class, String.class};
                // Binder.getCallingUid() is this process's own uid unless the call runs inside an
                // incoming binder transaction.
                Object[] param = new Object[]{op, Binder.getCallingUid()
                        , context.getPackageName()};
                // getDeclaredMethod finds only methods declared on the manager's runtime class,
                // and setAccessible lets a hidden one be called.
                Method method = appOpsManager.getClass().getDeclaredMethod("noteOp", parameter);
                method.setAccessible(true);
                Object ret = method.invoke(appOpsManager, param);
                if(ret instanceof  Integer){
                    mode = (Integer)ret;
                }else{
                    mode = 0;
                }
            } catch (Exception e) {
                mode = 0;
                e.printStackTrace();
            }
            return mode;
        }
        return 0;
    }
}
