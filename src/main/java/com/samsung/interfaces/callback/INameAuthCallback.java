package com.samsung.interfaces.callback;

/**
 * Outcome of a real-name authentication guide. Exactly one method is called per guide.
 */
public interface INameAuthCallback {

    void onAuthSuccess(int authType, String token);

    void onAuthException(String errMsg);

    void onAuthCancel(String errMsg);

    void onAuthLater();

    void onHasAuth();

    void onNoGuideData();
}
