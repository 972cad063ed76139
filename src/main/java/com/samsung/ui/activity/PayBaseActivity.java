/*
 * Base class for the pay screens. It owns a Handler and registers it with SdkMainPayHub on every
 * create and every resume, so the screen created or resumed last receives the pay results.
 * MessageHandler maps each result code to a toast, a dialog, a reload, closing the screen, or
 * ending the whole payment through finishAndCallBack. finishAndCallBack reports the exit, sends
 * the logs, closes the registered screens and clears the shared singletons. Only then does it pass
 * the result to SdkMainBegsession. Subclasses implement reload, which also runs after every
 * activity result.
 */
package com.samsung.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.SdkConfig;
import com.samsung.image.ImageLoader;
import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.activity.BaseActivity;
import com.samsung.interfaces.authentactor.AccountCacheHelper;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.ViewInfoCache;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.paycode.PaySdkCode;
import com.samsung.sdk.main.SdkMainAccount;
import com.samsung.sdk.main.SdkMainAloneFun;
import com.samsung.sdk.main.SdkMainBegsession;
import com.samsung.sdk.main.SdkMainPayHub;
import com.samsung.sdk.main.WebActivity;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.AppExitHelper;
import com.samsung.utils.Logger;
import com.samsung.utils.PayStatistics;

public abstract class PayBaseActivity extends BaseActivity {
    private final String TAG = PayBaseActivity.class.getSimpleName();
    /**
     * Built during construction, so it is bound to the looper of the thread that creates the
     * activity.
     */
    protected MessageHandler handler = new MessageHandler(Looper.myLooper());
    protected int position = 0;

    protected abstract void reload();

    public void updatePosition(int pos) {
        this.position = pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkMainPayHub.getInstance().setHandler(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on resume takes pay results back from a screen that registered later.
        SdkMainPayHub.getInstance().setHandler(handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG, "requestCode:" + requestCode);
        // Reloads after every result, whatever the request or result code.
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void exitApp() {
        // Cancels the payment with code 2, then exits through AppExitHelper.
        PayStatistics.logEvent("cashier_cancel");
        finishAndCallBack(2, "", "取消支付");
        AppExitHelper.exit();
    }

    public void finishAndCallBack(int code, String data, String msg) {
        // TID and UID are read from CashierPricing here, before CashierPricing.destroy clears it
        // further down. The result goes to SdkMainBegsession last, after all teardown.
        HttpReqTask.getInstance().payReport("exit", OrderBean.buildReportOrderBean(null, "",
                SdkConfig.getInstance().channel, CashierPricing.getInstance().getTID(), CashierPricing.getInstance().getUID()));
        PayStatistics.sendLogs();
        ActivityManager.getInstance().finishAllActivity();
        AccountCacheHelper.getInstance().destroy();
        CashierPricing.destroy();
        ViewInfoCache.destroy();
        SdkMainPayHub.getInstance().onDestroy();
        SdkMainAccount.destroy();
        SdkMainAloneFun.destroy();
        PayConfigHelper.destroy();
        ImageLoader.reset();
        SdkMainBegsession.getInstance().onPayResult(code, data, msg);
    }

    protected void openWebPage(String url, String title) {
        try {
            Intent intent = new Intent();
            intent.putExtra("PARAM_URL", url);
            intent.putExtra("PARAM_TITLE", title);
            intent.setClass(PayBaseActivity.this, WebActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When WebActivity cannot be started, a MSG_PAY_FAILED with a message about checking
            // AndroidManifest is posted, so this handler toasts it and reloads.
            handler.obtainMessage(PaySdkCode.MSG_PAY_FAILED, "请检测AndroidManifest清单文件").sendToTarget();
        }
    }

    private void showDialogMessage(String msg) {
        new IpayCommonDialog.Builder(PayBaseActivity.this).setMessageCenter(true).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).show();
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The text to show is taken from msg.obj, and any AppResp string is taken from the
            // message's data bundle.
            String tips = (String) msg.obj;
            Bundle bundle = msg.getData();
            String appResp = "";
            if (bundle != null) {
                appResp = bundle.getString("AppResp");
            }
            switch (msg.what) {
                // Order timeouts show the text and then end the payment, passing the timeout code
                // itself as the result.
                case PaySdkCode.ORDER_TIME_OUT_5515:
                case PaySdkCode.ORDER_TIME_OUT_5521:
                    showToastAtCenter(tips);
                    finishAndCallBack(msg.what, appResp, tips);
                    break;
                case PaySdkCode.ORDER_TIME_OUT_6201:
                    showToastAtCenter(tips);
                    finishAndCallBack(msg.what, appResp, tips);
                    break;
                // Passes this screen to SdkMainPayHub.gotoCharge.
                case PaySdkCode.MSG_GOTO_CHARGE:
                    SdkMainPayHub.getInstance().gotoCharge(PayBaseActivity.this);
                    break;
                case PaySdkCode.MSG_CHARGE_FAILED:
                    // Charge results close only this screen, not the whole payment.
                    showToastAtCenter(tips);
                    finish();
                    break;
                case PaySdkCode.MSG_CHARGE_SUCCESS:
                    showToastAtCenter("充值成功");
                    finish();
                    break;
                case PaySdkCode.MSG_PAY_FAILED:
                    // A failed payment keeps the screen open and refreshes it.
                    showToastAtCenter(tips);
                    reload();
                    break;
                case PaySdkCode.MSG_PAY_WAIT:
                    showToastAtCenter(tips);
                    break;
                case PaySdkCode.MSG_PAY_CANCEL:
                    showToastAtCenter(tips);
                    break;
                case PaySdkCode.MSG_PAY_SUCCESS:
                    // Success ends the payment with code 0 and the AppResp from the bundle.
                    finishAndCallBack(0, appResp, tips);
                    break;
                case PaySdkCode.MSG_PAY_LOAD_QQ_FAIL:
                    // QQ and WeChat load failures are shown in a dialog that needs a tap, not in a
                    // toast.
                    showDialogMessage(tips);
                    break;
                case PaySdkCode.MSG_PAY_LOAD_WECHAT_FAIL:
                    showDialogMessage(tips);
                    break;
                default:
                    break;
            }
        }
    }

}
