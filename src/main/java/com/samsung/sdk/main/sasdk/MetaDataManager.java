/*
 * Holds process-wide sign-in request data through one lazily created instance: a state string, the
 * current request type and a response listener. The state and request fields are static, so every
 * caller sees the same values, while the listener lives on the single instance.
 */
package com.samsung.sdk.main.sasdk;

import android.text.TextUtils;

import com.sybebex.app.signin.sasdk.response.ISaSDKResponse;

public class MetaDataManager {
    private static MetaDataManager instance = null;

    private static String state = null;

    private static int currentRequest;

    private ISaSDKResponse saSDKResponseListener = null;

    private MetaDataManager() {
    }

    public static synchronized MetaDataManager getInstance() {
        if (instance == null) {
            instance = new MetaDataManager();
        }
        return instance;
    }

    /**
     * Uses TextUtils.equals, so two nulls count as a match: while no state has been set, a null
     * argument is reported as valid.
     */
    public boolean isValidState(String _state) {
        boolean isSuccess = false;
        if (TextUtils.equals(state, _state)) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    public String getState() {
        return state;
    }

    public void setState(String _state) {
        state = _state;
    }

    public int getCurrentRequest() {
        return currentRequest;
    }

    public void setCurrentRequest(int _request) {
        currentRequest = _request;
    }

    public ISaSDKResponse getSaSDKResponseListener() {
        return saSDKResponseListener;
    }

    public void setSaSDKResponseListener(ISaSDKResponse _SaSDKResponseListener) {
        saSDKResponseListener = _SaSDKResponseListener;
    }
}
