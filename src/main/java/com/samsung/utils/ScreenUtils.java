/*
 * Screen size and orientation helpers for an Activity. isPortrait trusts the requested orientation
 * when it names a portrait or landscape mode and otherwise measures the display. The size-based
 * helpers all read width and height in pixels through getScreenSize.
 */
package com.samsung.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 判断屏幕相关的工具类
 */
public class ScreenUtils {
    /**
     * 判断当前是否为竖屏
     * @param context
     * @return
     */
    public static boolean isPortrait(Activity context) {
        // Values such as unspecified, sensor or behind match neither list and fall through to
        // measuring the screen.
        int orientation = context.getRequestedOrientation();

        if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT){
            return true;
        }
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE){
            return false;
        }

        //根据屏幕实际尺寸判断
        if(isScreenPortrait(context))
        {
            return true;
        }

        return false;
    }

    public static boolean isScreenPortrait(Activity context)
    {
        // Width equal to height counts as landscape, since only width < height returns true.
        int[] scrSize = getScreenSize(context);

        //width < height
        if(scrSize[0] < scrSize[1])
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取屏幕宽、高
     * @return
     */
    public static int[] getScreenSize(Activity context) {
        int[] scrSize = new int[2];
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Metrics are for the default display in its current rotation, so width and height swap
        // when the device turns.
        display.getMetrics(outMetrics);
        scrSize[0] = outMetrics.widthPixels;
        scrSize[1] = outMetrics.heightPixels;
        return scrSize;
    }

    /**
     * 获取屏幕较小的边长
     * @return
     */
    public static int getMinSideSpace(Activity context, int pixels) {
        int[] scrSize = getScreenSize(context);
        // For a 1080 x 1920 screen and pixels 40 the result is 1040; it goes negative when pixels
        // exceeds the shorter side.
        int space = scrSize[0] < scrSize[1] ? scrSize[0] : scrSize[1];
        space -= pixels;
        return space;
    }

    public static int getScreenWidth(Activity context) {
        return getScreenSize(context)[0];
    }

    public static int getScreenHeight(Activity context) {
        return getScreenSize(context)[1];
    }

    /**
     * The orientation the screen has now, measured rather than requested: portrait when it is
     * taller than wide, else landscape.
     */
    public static int getScreenOrientation(Activity context) {
        return isScreenPortrait(context) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
