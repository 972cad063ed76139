package com.samsung;

/**
 * The pay result word (PAY_OK, PAY_CANCEL, ...) of the last order query.
 */
public class PayResultHolder {

    private static PayResultHolder instance;

    public String payResult;

    public static synchronized PayResultHolder getInstance() {
        if (instance == null) {
            instance = new PayResultHolder();
        }
        return instance;
    }
}
