package com.samsung.interfaces.callback;

import java.util.Map;

/**
 * Outcome of an account login started by SdkMainAccount.samLogin. At most one method is called per
 * login.
 */
public interface ILoginResultCallback {

    void onSuccess(String accessToken, Map<String, String> backInfo);

    void onFaild(String errorCode, String errorMsg);

    void onCanceled();
}
