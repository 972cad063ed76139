/*
 * Screen started by UpPayHandler that launches the UnionPay SE payment for a Samsung Pay order and
 * turns the returned pay_result string into a call on UpPayHandler's static callback. The order
 * arrives as a serializable extra. onCreate starts the payment; onActivityResult maps the result,
 * clears the callback, logs a statistics event and finishes.
 */
package com.samsung.pay.channel.uppay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.samsung.interfaces.activity.BaseActivity;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.pay.channel.uppay.UpPayHandler;
import com.samsung.utils.Logger;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.PayTypeUtils;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

public class UpPayResultActivity extends BaseActivity {

    private static final String TAG = UpPayResultActivity.class.getSimpleName();

    Activity mActivity;
    private OrderBean mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = UpPayResultActivity.this;
        // The key is UpPayHandler.TAG, which matches the putExtra in UpPayHandler.launchUnionPay.
        mOrder = (OrderBean) this.getIntent().getSerializableExtra(UpPayHandler.TAG);

        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A failure to start payment is reported as a pay failure and closes this step.
        try {
            // 将支付参数传到启动pay的方法内
            startSePay();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("UpPayResultActivity", e.getMessage());
            UpPayHandler.mCallback.onPayFail("支付失败");
            UpPayHandler.mCallback = null;
            finish();
        }
    }

    // 启动支付函数方法
    private void startSePay() {
        // Only a pay type key that PayTypeUtils recognizes as Samsung Pay starts the SDK; for any
        // other key nothing is launched.
        if (PayTypeUtils.isSamsungPay(mOrder.getPayTypeKey())){
            // 将支付参数传到启动pay的方法内
            UPPayAssistEx.startSEPay(mActivity, null, null, mOrder.getPayParam(), UpPayHandler.UPPAY_MODEL, UpPayHandler.SE_TYPE);
            Logger.debug(TAG,"调起三星pay");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取支付结果
        String payResult = "";
        // With no result data or no pay_result entry, payResult stays "" and falls through to the
        // final failure branch.
        if (data != null && data.getStringExtra("pay_result") != null){
            payResult = data.getStringExtra("pay_result");
        }

        Logger.debug(TAG,"onActivityResult -> pay_result = " + payResult);

        // 接收返回结果
        if ( payResult.equalsIgnoreCase("success") ) {
            // success：成功 ， fail：失败， cancel：取消支付
            UpPayHandler.mCallback.onPaySuccess();
        } else if (payResult.equalsIgnoreCase("fail")) {
            UpPayHandler.mCallback.onPayFail("支付失败");
        } else if (payResult.equalsIgnoreCase("cancel")) {
            // A cancel is reported with the fixed code 6001 instead of a message.
            UpPayHandler.mCallback.onPayCancel(6001);
        } else{
            UpPayHandler.mCallback.onPayFail("支付失败");
        }
        // Cleared after exactly one callback method has run, so each result is reported once.
        UpPayHandler.mCallback = null;

        Map<String, String> params = new HashMap<>();
        if (null != mOrder) {
            params.put("paytype", String.valueOf(mOrder.getPayType()));
        }
        // Logs the raw result, so a missing result is recorded with code set to the empty string.
        params.put("code", payResult);
        PayStatistics.logEvent("pay_return_code", params);

        finish();
    }


    /**
     *要不要显示loading图标
     */
    @Override
    protected boolean shouldShowLoading() {
        // Returns true unconditionally, so the loading option is always on for this screen.
        return true;
    }
}
