/*
 * Model of one notice, filled by parse from a JSON object and read through getters; parse does
 * nothing for a null object.
 */
package com.samsung.sdk.notice.request.model;

import com.samsung.sdk.notice.request.base.BaseParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends BaseParams {

    // 公告type
    private int type;
    // 公告title
    private String title;
    // 公告content
    private String content;
    // 公告点击地址
    private String clickUrl;
    // 过期时间
    private long expireTime;

    @Override
    public void parse(JSONObject body) throws JSONException {
        if (null == body) {
            return;
        }
        // Missing keys become defaults rather than errors: 0 for Type and ExpTime, and an empty
        // string for the text fields.
        type = body.optInt("Type");
        title = body.optString("Title");
        content = body.optString("Content");
        clickUrl = body.optString("CURL");
        expireTime = body.optLong("ExpTime");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public long getExpireTime() {
    	return expireTime;
    }
}
