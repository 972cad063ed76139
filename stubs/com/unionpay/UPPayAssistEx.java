/*
 * A stand-in for the payment channel's client library (the channel app cannot be had here).
 * startSEPay opens the channel's pay screen for a result, as the library does; the answer that
 * screen gives is always "cancel" (unpaid).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    private static final int REQUEST_CODE = 10;

    /**
     * Starts the pay screen for the order; returns 0 when it started, -1 when nothing answers.
     */
    public static int startSEPay(Activity activity, String spId, String sysProvider, String orderInfo,
            String mode, String seType) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        intent.putExtra("seType", seType);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The result the pay screen hands back for a request started by startSEPay.
     */
    public static Intent payResult(Intent request) {
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("tn", request.getStringExtra("tn"));
        return data;
    }
}
