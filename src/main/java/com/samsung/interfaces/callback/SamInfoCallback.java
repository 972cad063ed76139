package com.samsung.interfaces.callback;

/**
 * Outcome of SdkMainAccount.getSamInfo: the account client id and decoded key, or an error code.
 */
public interface SamInfoCallback {

    void onSuccess(String cid, String ckey);

    void onError(int errorCode, String errorMsg);
}
