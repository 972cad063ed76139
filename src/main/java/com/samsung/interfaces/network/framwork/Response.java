/*
 * Decodes a reply JSON object into a typed Response subclass by reflection. decodeJson creates the
 * instance, fills the header from the top-level "Code" and "Msg", and then passes the optional
 * "Body" object to fill. fill matches each declared field to the body key spelled exactly like it
 * and has value convert that JSON value to the field's type. value recurses into arrays and nested
 * schema objects, calling fill again for each object, so a whole tree of schemas is built in one
 * pass.
 */
package com.samsung.interfaces.network.framwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

/**
 * A reply of the pay protocol: {"Code": 0, "Msg": "", "Body": {...}}. "Code" and "Msg" fill the
 * header, so the error JSON built by HttpReqTask decodes too. Each field of a response (and of
 * the schemas it holds) is read from the body key of the same name.
 */
public abstract class Response {

    private static final String codeKey = "Code";
    private static final String msgKey = "Msg";
    private static final String bodyKey = "Body";

    /**
     * Set only from the top-level keys, never from the body, because fill stops its class walk
     * before reaching Response.
     */
    protected ABSHeader mHeader = new ABSHeader();

    public ABSHeader getmHeader() {
        return mHeader;
    }

    /**
     * @return the decoded reply, or null when json is null or has no "Code"
     */
    public static <T extends Response> T decodeJson(Class<T> cls, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. Any failure here or below, such as a
            // missing "Code" making getInt throw or a body value of the wrong JSON shape, is
            // caught and makes the whole result null.
            T rsp = cls.newInstance();
            rsp.mHeader.RetCode = json.getInt(codeKey);
            rsp.mHeader.ErrMsg = json.optString(msgKey);
            JSONObject body = json.optJSONObject(bodyKey);
            if (body != null) {
                fill(rsp, body);
            }
            return rsp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void fill(Object target, JSONObject json) throws Exception {
        for (Class<?> c = target.getClass(); c != Response.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // A key that is absent or JSON null leaves the field at its Java default (null, 0
                // or false). Static fields are skipped.
                if (Modifier.isStatic(f.getModifiers()) || json.isNull(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                f.set(target, value(f.getType(), json.get(f.getName())));
            }
        }
    }

    private static Object value(Class<?> type, Object jsonValue) throws Exception {
        if (type == String.class) {
            return jsonValue.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf is true only for the text "true" in any letter case, so a JSON 1 or
            // "yes" gives false.
            return Boolean.valueOf(jsonValue.toString());
        }
        if (type.isArray()) {
            JSONArray jsonArray = (JSONArray) jsonValue;
            Object array = Array.newInstance(type.getComponentType(), jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                Array.set(array, i, value(type.getComponentType(), jsonArray.get(i)));
            }
            return array;
        }
        // Parsing the text through BigDecimal accepts both JSON numbers and numeric strings. For
        // example, 12.7 for an int field gives 12, because intValue drops the fraction.
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            BigDecimal number = new BigDecimal(jsonValue.toString());
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            return number.doubleValue();
        }
        // Any other type is treated as a schema class. It needs a no-argument constructor, and the
        // JSON value must be a JSONObject, or the cast fails and decodeJson returns null.
        Object object = type.newInstance();
        fill(object, (JSONObject) jsonValue);
        return object;
    }
}
