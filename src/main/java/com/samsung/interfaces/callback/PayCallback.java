package com.samsung.interfaces.callback;

/**
 * Outcome of a pay channel or web payment.
 */
public interface PayCallback {

    void onPaySuccess();

    void onPayCancel(int result);

    void onPayFail(String message);

    /**
     * Asks for the result of the order to be queried from the server.
     */
    void onPayQuery(boolean isCharge, String tt, String ot);
}
