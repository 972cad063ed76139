/*
 * Base for response objects. fromJson creates an instance of the given subclass by reflection and
 * calls parse. parse fills the RequestHeader from the top-level JSON and then passes the same
 * object to the subclass's parseData. Any exception or error is printed and swallowed, which can
 * leave the object partly filled.
 */
package com.samsung.sdk.notice.request.base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    protected RequestHeader header = new RequestHeader();
    public final String dataKey = "Data";

    public abstract void parseData(JSONObject res);

    public void parse(JSONObject res) {
        try {
            header.parse(res);
            parseData(res);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    public RequestHeader getHeader() {
        return header;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseResponse> T fromJson(Class<T> clazz, JSONObject json) {
        if (null != json) {
            try {
                // newInstance needs an accessible no-argument constructor; if construction fails,
                // or json is null, the result is null.
                T instance = clazz.newInstance();
                instance.parse(json);
                return instance;
            } catch (IllegalAccessException | InstantiationException e) {
                return null;
            }
        }
        return null;
    }
}
