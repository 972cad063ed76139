/*
 * Shows messages through one shared Toast, so a new message replaces the text of the old one. show
 * reuses a plain toast but rebuilds a centered one. showCentered and showCenteredLong reuse
 * whatever exists and set center gravity, so the kind of the last call decides what the next one
 * does.
 */
package com.samsung.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class ToastUtils {

    /**
     * Built from the application context; set back to null by cancel.
     */
    private static Toast toast = null;

    public static void show(Context context, String msg) {
        // A centered toast is replaced by a new one in the default position.
        if (toast == null || toast.getGravity() == Gravity.CENTER) {
            cancel();
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void showCentered(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            // A reused toast keeps its old duration, so the duration is reset on each call.
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenteredLong(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void cancel() {
        // Hides a toast that is showing; the next call creates a new one.
        if (toast != null) {
            toast.cancel();
        }
        toast = null;
    }
}
