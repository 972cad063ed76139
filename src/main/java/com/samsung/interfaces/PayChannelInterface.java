package com.samsung.interfaces;

import android.app.Activity;

import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.callback.PayCallback;

/**
 * Pay channel plug-in, created by class name through HubFactory; it pays the given order and
 * reports the outcome to the callback.
 */
public interface PayChannelInterface {

    void startPay(Activity activity, OrderBean orderBean, PayCallback callback);
}
