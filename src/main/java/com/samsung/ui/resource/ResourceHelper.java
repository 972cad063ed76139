/*
 * All lookups go through getIdentifier, which asks the context's Resources for a name of one type
 * (id, layout, style, drawable, string or color). The other methods are aliases that fix that
 * type, and the value getters first resolve the id and read the resource only when the id is
 * non-zero.
 */
package com.samsung.ui.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds the SDK's resources by name, so the SDK needs no generated R class of the game that
 * embeds it. An unknown name gives 0 (or null for values).
 */
public class ResourceHelper {

    /**
     * Searches only under context.getPackageName(), so the package searched is that of the context
     * passed in.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * getViewId and getResourceId both return getId unchanged; the pay-type adapter's row lookups
     * use getResourceId.
     */
    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * Same result as getLayout; the adapter inflates its rows through this name.
     */
    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getStyleId(Context context, String name) {
        return getStyle(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        // The id 0 check comes first, because asking Resources for id 0 throws
        // Resources.NotFoundException instead of returning null.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? null : context.getString(id);
    }

    public static int getColor(Context context, String name) {
        int id = getIdentifier(context, name, "color");
        // An unknown name gives 0, which is also the int of fully transparent black, so a caller
        // can't tell the two apart.
        return id == 0 ? 0 : context.getResources().getColor(id, context.getTheme());
    }
}
