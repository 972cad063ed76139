/*
 * Holds the header values exchanged with the server. addHeader writes client info, a version pair
 * and the encoded device id under "H", plus the E value, into an outgoing body. parse reads code,
 * message and platform values back from a response. Several of these values are static, so parsing
 * one response changes what every later addHeader call and other readers such as DeviceInfo send.
 */
package com.samsung.sdk.notice.request.base;

import com.samsung.sdk.notice.NoticeAppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHeader extends BaseParams {

    public static String clientInfoKey = "CInf";
    public static String versionKey = "Ver";
    public static String tidKey = "TID";

    public static String sidKey = "SID";
    public static String platIdKey = "PlatID";
    public static String deviceTypeKey = "DeviceType";
    public static String osTypeKey = "OsType";
    public static String terminalIdKey = "TerminalID";
    public static String sdkVersionKey = "Version";

    public static String codeKey = "Code";
    public static String msgKey = "Msg";
    public static String errorKey = "E";

    //请求sdk的终端设备类型
    public static int deviceType = 100;
    //请求sdk的平台ID
    public static int platformId = 10026;
    //SDK 版本
    public static String sdkVersion = "4.3.6";
    //SDK 版本_内部版本
    public static String sdkFullVersion = sdkVersion + "_2.0";

    // 请求方操作系统类型
    public int osType = 1;
    public int appType = 1001;
    // 备注用
    public String remark = "";

    // 终端id
    public String terminalId = null;

    // 默认
    public String defaultCode = "999";

    // 请求体中E字段的值
    public String errorCode = "02101";

    public String code = "-1";
    public String message = "";

    public RequestHeader() {

    }

    /**
     * 给传入的json body添加H和E
     * @throws JSONException 可能抛出json异常
     * @return 传入的body，body为null时返回null
     */
    public JSONObject addHeader (JSONObject body) throws JSONException {

        if (null == body) {
            return null;
        }

        JSONArray clientInfo = new JSONArray();
        // Client info is a JSON array in fixed order (device type, OS type, app type), e.g. [100,
        // 1, 1001] with the defaults.
        clientInfo.put(deviceType);
        clientInfo.put(osType);
        clientInfo.put(appType);

        // 版本信息
        JSONArray versionInfo = new JSONArray();
        // sdkFullVersion is computed once at class load, so it keeps the "_2.0" suffix on the
        // initial sdkVersion even after parse replaces sdkVersion.
        versionInfo.put(sdkFullVersion);
        versionInfo.put(sdkVersion);

        // H
        JSONObject headers = new JSONObject();
        headers.put(clientInfoKey, clientInfo);
        headers.put(versionKey, versionInfo);
        headers.put(tidKey, NoticeAppContext.getInstance().getEncodedDeviceId());

        // put replaces any existing "H" or "E" entry in the caller's body, which is modified in
        // place and returned.
        body.put("H", headers);
        body.put(errorKey, errorCode);
        return body;
    }

    @Override
    public void parse(JSONObject body) throws JSONException{
        if (null == body) {
            return;
        }

        if (body.has(platIdKey)) {
            // optInt yields 0 when the value is present but not numeric; has() only guards against
            // the key being absent.
            platformId = body.optInt(platIdKey);
        }

        if (body.has(deviceTypeKey)) {
            deviceType = body.optInt(deviceTypeKey);
        }

        if (body.has(osTypeKey)) {
            osType = body.optInt(osTypeKey);
        }

        if (body.has(terminalIdKey)) {
            terminalId = body.optString(terminalIdKey);
        }

        if (body.has(sdkVersionKey)) {
            sdkVersion = body.optString(sdkVersionKey);
        }

        if (body.has(codeKey)) {
            // Code is read with getString, the only call here that may throw; a throw stops
            // parsing before Msg is read.
            code = body.getString(codeKey);
        }

        if (body.has(msgKey)) {
            message = body.optString(msgKey);
        }
    }
}
