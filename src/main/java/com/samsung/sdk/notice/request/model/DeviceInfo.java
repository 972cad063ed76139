/*
 * Adds a "TInfo" object of device identifiers and versions to a request's JSON, reading each value
 * through DeviceInfoUtils with the application context from NoticeAppContext. parse is empty, so
 * nothing is read back.
 */
package com.samsung.sdk.notice.request.model;

import com.samsung.sdk.notice.NoticeAppContext;
import com.samsung.sdk.notice.request.base.BaseParams;
import com.samsung.sdk.notice.request.base.RequestHeader;
import com.samsung.utils.DeviceInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends BaseParams{

	@SuppressWarnings("unused")
	@Override
	public void parse(JSONObject jsonObj) throws JSONException {
	}

	public JSONObject attachDeviceInfo(JSONObject jsonbody) throws JSONException {
		// A null body yields null, and no device values are collected.
		if (null == jsonbody) {
			return null;
		}
		NoticeAppContext noticeAppContext = NoticeAppContext.getInstance();
		JSONObject info = new JSONObject();
		info.put("IMSI", DeviceInfoUtils.getSubscriberId(noticeAppContext.getAppContext()));
		info.put("IMEI", DeviceInfoUtils.getImei(noticeAppContext.getAppContext()));
		info.put("AndroidID", DeviceInfoUtils.getAndroidId(noticeAppContext.getAppContext()));
		info.put("Mac", DeviceInfoUtils.getMacAddress(noticeAppContext.getAppContext()));
		info.put("NetType", DeviceInfoUtils.getUniqueId(noticeAppContext.getAppContext()));
		info.put("Model", DeviceInfoUtils.getModel());
		info.put("OsVer", DeviceInfoUtils.getOsVersion());
		// AppVer takes RequestHeader.sdkVersion at call time, so it reflects any value a parsed
		// response stored there.
		info.put("AppVer", RequestHeader.sdkVersion);

		jsonbody.put("TInfo", info);
		return jsonbody;
	}
}
