/*
 * Holds one process-wide application context for the notice SDK and derives an encoded device
 * identifier from it on first use; init must run before getContext or getEncodedDeviceId return
 * anything but null or the empty default.
 */
package com.samsung.sdk.notice;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.utils.DeviceKeyUtils;

/**
 * 公告 SDK 上下文单例
 *
 */
public class NoticeContext {
	public static final String TAG = NoticeContext.class.getSimpleName();
	private static NoticeContext instance;
    private Context context;// 上下文

    private String encodedDeviceId = ""; //设备标识
    /**
     * 单例
     */
    public static NoticeContext getInstance() {
        if (instance == null) {
            synchronized (NoticeContext.class) {
                if (instance == null) {
                    instance = new NoticeContext();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context){
    	// Storing the application context means an activity passed in is not retained by this
    	// long-lived singleton.
    	this.context = context.getApplicationContext();
    }

    public String getEncodedDeviceId(){
        // The lookup repeats on every call while the context is null or the result is still empty,
        // and stops once a non-empty value is cached.
        if(TextUtils.isEmpty(encodedDeviceId) && context != null)
        	encodedDeviceId = DeviceKeyUtils.getEncodedDeviceId(context);
        return encodedDeviceId;
    }

}
