package com.samsung.sdk.notice.request.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;

/**
 * A part of a request or response that reads itself from a JSON object.
 */
public abstract class BaseParams {

    public abstract void parse(JSONObject body) throws JSONException;

    /**
     * Parses each object of the array under key into a new clazz. Returns null when the key is
     * missing or not an array, or when an entry fails to parse.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseParams> T[] parseArray(Class<T> clazz, String key, JSONObject json) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        T[] items = (T[]) Array.newInstance(clazz, array.length());
        try {
            for (int i = 0; i < array.length(); i++) {
                items[i] = clazz.newInstance();
                items[i].parse(array.optJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return items;
    }
}
