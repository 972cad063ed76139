package com.samsung.interfaces;

import android.app.Activity;

import com.samsung.interfaces.callback.INameAuthCallback;

/**
 * Real-name authentication plug-in, created by class name through HubFactory.
 */
public interface NameAuthInterface {

    /**
     * @param guideValue the value of the server's "RNA" guide entry
     * @param authType   1 for name and ID number, any other value for card photos
     */
    void startNameAuth(Activity activity, String guideValue, int authType, INameAuthCallback callback);
}
