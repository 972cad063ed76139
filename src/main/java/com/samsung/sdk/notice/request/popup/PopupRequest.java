package com.samsung.sdk.notice.request.popup;

import com.samsung.SdkConfig;
import com.samsung.sdk.notice.request.base.BaseRequest;
import com.samsung.sdk.notice.request.model.DeviceInfo;
import com.samsung.utils.DeviceInfoUtils;
import com.samsung.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body for popup notices: the popup type, the app's identity and the device info, all
 * under "Data".
 */
public class PopupRequest extends BaseRequest {

    private final String tag = PopupRequest.class.getSimpleName();

    private int type;
    private String appId;
    private String packageName;
    private String sign;
    private DeviceInfo deviceInfo = new DeviceInfo();

    public PopupRequest(int type, String appId, String packageName, String sign) {
        this.type = type;
        this.appId = appId;
        this.packageName = packageName;
        this.sign = sign;
    }

    @Override
    protected JSONObject buildBody(JSONObject body) {
        if (null == body) {
            return null;
        }

        JSONObject params = new JSONObject();

        // A JSONException stops filling here. The type is still logged and the body returned,
        // possibly without "Data".
        try {
            params.put("Type", this.type);

            JSONObject app = new JSONObject();
            app.put("ID", this.appId);
            app.put("Package", this.packageName);
            app.put("Sign", this.sign);
            params.put("App", app);

            // attachDeviceInfo adds "TInfo" to params and returns the same object. AppId and Model
            // are put after it.
            params = deviceInfo.attachDeviceInfo(params);
            params.put("AppId", SdkConfig.getInstance().appId);
            params.put("Model", DeviceInfoUtils.getModel());

            body.put(dataKey, params);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // The log text labels type 1 as login and type 2 as logout. The body, which carries the
        // device identifiers, is not logged.
        Logger.log(tag, "弹窗公告接口，弹窗公告类型：1-登录，2-登出,type = " + this.type);
        return body;
    }
}
