/*
 * Starts a UnionPay payment by handing the order to UpPayResultActivity, which drives the SDK and
 * reports back. startPay stores the activity, order and callback, then launchUnionPay does one of
 * two things: it starts that activity with the order under the TAG extra key, or, when the order
 * has no pay parameter, it fails at once and clears its references.
 */
package com.samsung.pay.channel.uppay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.interfaces.PayChannelInterface;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.callback.PayCallback;
import com.samsung.pay.channel.uppay.unionpay.UpPayResultActivity;
import com.samsung.utils.Logger;

public class UpPayHandler implements PayChannelInterface{

    public static final String TAG = UpPayHandler.class.getSimpleName();

    public final static String UPPAY_MODEL = "00";
    public final static String SE_TYPE = "02";

    /**
     * Static so that UpPayResultActivity can report the result through it and then set it to null.
     */
    public static PayCallback mCallback;
    private OrderBean mOrder;
    private Activity mActivity;


    @Override
    public void startPay(Activity activity, OrderBean orderBean, PayCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        this.mOrder = orderBean;
        Logger.debug(TAG,"UpPayHandler - >startPay");
        launchUnionPay();
    }


    private void launchUnionPay(){
        if (!TextUtils.isEmpty(mOrder.getPayParam())){
            Intent intent = new Intent(mActivity , UpPayResultActivity.class);
            intent.putExtra(TAG, mOrder);
            this.mActivity.startActivity(intent);
            this.mActivity = null;
        }else{
            mCallback.onPayFail("支付通道维护中，请使用其他方式支付");
            onDestroy();
        }
    }

    /**
     * 防止内存泄露
     */
    public void onDestroy(){
        mCallback = null;
        mActivity = null;
    }
}
