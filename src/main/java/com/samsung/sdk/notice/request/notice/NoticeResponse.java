/*
 * Response to a notice request: after the header is parsed, parseData reads the title, the notice
 * url and the notice array from the "Data" object.
 */
package com.samsung.sdk.notice.request.notice;

import com.samsung.sdk.notice.request.base.BaseParams;
import com.samsung.sdk.notice.request.base.BaseResponse;
import com.samsung.sdk.notice.request.model.Notice;

import org.json.JSONObject;

public class NoticeResponse extends BaseResponse {

    private String title;
    private String noticeUrl;
    private Notice[] notices;

    @Override
    public void parseData(JSONObject body) {
        if (null == body) {
            return;
        }

        JSONObject data = body.optJSONObject(dataKey);
        // Without a Data object all three fields stay null, so getNotices can return null.
        if (data == null) {
            return;
        }
        title = data.optString("Title");
        noticeUrl = data.optString("NUrl");
        notices = BaseParams.parseArray(Notice.class, "Notices", data);
    }

    public String getTitle() {
        return title;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public Notice[] getNotices() {
        return notices;
    }

}
