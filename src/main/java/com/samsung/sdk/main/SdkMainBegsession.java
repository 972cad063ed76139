package com.samsung.sdk.main;

import android.app.Activity;

import com.samsung.SdkConfig;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.BegSessionRequest;
import com.samsung.utils.Logger;
import com.samsung.utils.PayStatistics;

/**
 * The game's entry for a payment. startPay sends the game's order to the pricing service; the
 * reply opens the cashier (BegSessionListener). Every end of the flow comes back through
 * onPayResult, which hands it to the game's callback once: code 0 paid (data is the signed
 * reply), 2 cancelled, any other code a failure with its message.
 */
public class SdkMainBegsession {

    private static final String TAG = SdkMainBegsession.class.getSimpleName();

    /** The game's result callback. */
    public interface PayResultCallback {
        void onPayResult(int resultCode, String signValue, String resultInfo);
    }

    private static SdkMainBegsession instance;

    private PayResultCallback callback;

    public static synchronized SdkMainBegsession getInstance() {
        if (instance == null) {
            instance = new SdkMainBegsession();
        }
        return instance;
    }

    /**
     * @param transData the game's order (made and signed by the game's server), sent as given
     */
    public void startPay(Activity activity, String appId, String clientId, String transData,
                         PayResultCallback callback) {
        this.callback = callback;
        SdkConfig config = SdkConfig.getInstance();
        config.setContext(activity);
        config.appId = appId;
        config.clientId = clientId;
        config.packageName = activity.getPackageName();
        PayStatistics.initPayLog(activity, "", "", appId, config.channel, "", 0);
        PayStatistics.startSession();
        HttpReqTask.getInstance().begSession(new BegSessionRequest(transData),
                new BegSessionListener(activity));
    }

    public void onPayResult(int code, String data, String msg) {
        Logger.i(TAG, "支付结果 code=" + code + " msg=" + msg);
        PayResultCallback cb = callback;
        callback = null;
        if (cb != null) {
            PayStatistics.endSession();
            cb.onPayResult(code, data, msg);
        }
    }
}
