/*
 * Keeps a lazily created singleton holding the application context and a cached encoded device id.
 * DeviceKeyUtils computes that id on the first request made after a context has been set.
 */
package com.samsung.sdk.notice;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.utils.DeviceKeyUtils;

public class NoticeAppContext {
    public static final String TAG = NoticeAppContext.class.getSimpleName();

    private static NoticeAppContext instance;

    private Context appContext;

    private String encodedDeviceId = "";

    public static NoticeAppContext getInstance() {
        if (instance == null) {
            synchronized (NoticeAppContext.class) {
                if (instance == null)
                    instance = new NoticeAppContext();
            }
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppContext(Context ctx) {
        // Stores the application context rather than the one passed in, so an activity given here
        // is not kept. A null ctx throws NullPointerException.
        this.appContext = ctx.getApplicationContext();
    }

    public String getEncodedDeviceId() {
        // Until setAppContext has run, this returns the empty string. An empty result from
        // DeviceKeyUtils is not cached and is asked for again on the next call.
        if (TextUtils.isEmpty(encodedDeviceId) && appContext != null) {
            encodedDeviceId = DeviceKeyUtils.getEncodedDeviceId(appContext);
        }

        return encodedDeviceId;
    }
}
