/*
 * Handles the session-start request that opens the cashier. A loading dialog is shown before the
 * call. On a successful response it passes the pricing data to CashierPricing, runs a privacy
 * confirmation dialog and then a real-name guide, and finally opens a pay hub activity chosen by a
 * lead flag. Business errors, null responses and request errors are each reported through
 * SdkMainBegsession.onPayResult and logged as cashier_failed. Both result callbacks dismiss the
 * loading dialog before doing anything else.
 */
package com.samsung.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.SdkConfig;
import com.samsung.interfaces.bean.ViewInfoCache;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.callback.INameAuthCallback;
import com.samsung.interfaces.callback.IUserProtocolDialogCallback;
import com.samsung.interfaces.network.protocol.response.BegSessionResponse;
import com.samsung.interfaces.network.protocol.response.ProtocolResponse;
import com.samsung.network.RequestCallback;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.utils.Logger;
import com.samsung.utils.PayStatistics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BegSessionListener implements RequestCallback{

    private Activity mActivity;
    private final String TAG = BegSessionListener.class.getSimpleName();

    public BegSessionListener(Activity activity){
        this.mActivity = activity;
    }
    @Override
    public void onPreExecute() {
        // Paired with dismissDialog in onPostExecute and onError, so the dialog stays up for the
        // whole request.
        IPayLoadingDialog.showDialog(mActivity, "三星收银台加载中...");
    }

    @Override
    public void onPostExecute(JSONObject rsp) {
        Logger.info(TAG, "---this is BegSession finish---");
        IPayLoadingDialog.dismissDialog();
        // decodeJson returning null is treated below as a network failure with no server answer.
        final BegSessionResponse response = BegSessionResponse.decodeJson(
                BegSessionResponse.class, rsp);

        if (null != response) {
            // RetCode 0 means the business call succeeded; any other value is passed back
            // unchanged as the result code together with ErrMsg.
            if (response.getmHeader().RetCode == 0) {
            /// 请求beg成功，通知处理订价信息
                CashierPricing.getInstance().notifyPricingResponse(response);
            /// 二次确认引导
                showPrivacyGuide(response);
            } else {
            // http请求成功，但后台业务处理逻辑失败
                String msg = response.getmHeader().ErrMsg;
                int code = response.getmHeader().RetCode;
                SdkMainBegsession.getInstance().onPayResult(code, "", msg);
                Logger.debug(TAG,
                        "BegSession失败" + rsp.toString());
                trackCashierEvent(response, "cashier_failed");
            }
        } else {
        /// 网络请求失败，未收到服务器的任何应答数据
            String msg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
            // Code 3 is used for an undecodable or missing response, the same code the name-auth
            // exception and cancel paths report.
            SdkMainBegsession.getInstance().onPayResult(3, "", msg);
            Logger.debug(TAG, "BegSession失败"
                    +" Response is null");
            PayStatistics.logEvent("cashier_failed");
        }
    }

    @Override
    public void onError(JSONObject err) {
        IPayLoadingDialog.dismissDialog();
        String msg = "";
        int code = -1;
        // Code is read before Msg, so a JSONException keeps the defaults from that point. For
        // example, a body with Code 7 but no Msg gives code 7 and the network-unconnected text; a
        // body with neither gives code -1 and that text.
        try {
            code = err.getInt("Code");
            msg = err.getString("Msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceHelper.getString(SdkConfig.getInstance()
                    .getContext(), "ipay_network_unconnent");
        }
        SdkMainBegsession.getInstance().onPayResult(code, "", msg);
        Logger.info(TAG, "BegSession失败" + err.toString());

        PayStatistics.logEvent("cashier_failed");
    }

    /**
     * Lets a caller close the loading dialog outside the request callbacks.
     */
    public void dismissPD(){
        IPayLoadingDialog.dismissDialog();
    }

    /**
     * 二次确认隐私
     * @param response
     */
    private void showPrivacyGuide(final BegSessionResponse response){
        // Only onAgreeProtocol is handled here, so the flow moves on to the real-name guide only
        // after the user agrees.
        SdkGuideClass.guideUserPrivacyDialog(mActivity, response.getGuideSchemaEx(), new IUserProtocolDialogCallback() {
            @Override
            public void onAgreeProtocol(ProtocolResponse protocolResponse) {
                guideNameAuth(response);
            }
        });
    }

    /// 引导开通实名账户
    private void guideNameAuth(final BegSessionResponse response){
        // Of the six outcomes, four (success, later, already authenticated, no guide data) open
        // the pay hub and log cashier_show. Exception and cancel end the payment with code 3 and
        // the given message.
        SdkMainAloneFun.getInstance().guideRNA(mActivity,
                CashierPricing.getInstance().getGuideSchema(),
                0,
                new INameAuthCallback() {
                    @Override
                    public void onAuthSuccess(int flag, String token) {
                        onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());
                        trackCashierEvent(response, "cashier_show");

                    }

                    @Override
                    public void onAuthException(String errMsg) {
                        SdkMainBegsession.getInstance().onPayResult(3, "", errMsg);
                    }

                    @Override
                    public void onAuthCancel(String msg) {
                        SdkMainBegsession.getInstance().onPayResult(3, "", msg);
                    }

                    @Override
                    public void onAuthLater() {
                        onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());
                        trackCashierEvent(response, "cashier_show");
                    }

                    @Override
                    public void onHasAuth() {
                        onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());
                        trackCashierEvent(response, "cashier_show");
                    }

                    @Override
                    public void onNoGuideData() {
                        onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());
                        trackCashierEvent(response, "cashier_show");
                    }
                });

    }


    /**
     * leadFlag 1 opens IAppPayHubActivity, 2 opens MiniPayHubActivity, and any other value opens
     * PayHubActivity. Classes are looked up by name, so a missing class is caught, only printed,
     * and no screen opens.
     */
    public void onCallPayHub(int leadFlag) {
        try {
            Class<?> c;
            switch (leadFlag) {
                case 1:
                    c = Class.forName("com.samsung.ui.activity.IAppPayHubActivity");
                    break;
                case 2:
                    c = Class.forName("com.samsung.ui.activity.MiniPayHubActivity");
                    break;
                default:
                    c = Class.forName("com.samsung.ui.activity.PayHubActivity");
                    break;
            }
            Intent intent = new Intent(mActivity, c);
            // Keeps any existing flags. FLAG_ACTIVITY_NO_USER_ACTION stops the current activity
            // from receiving onUserLeaveHint when the hub comes to the front.
            intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * transid and userId are added only when their schemas are present, so an event may carry just
     * the event name.
     */
    private void trackCashierEvent(BegSessionResponse data, String eventType){
        Map<String, String> params= new HashMap<>();
        if (data.getTransSchema() != null){
            params.put("transid", String.valueOf(data.getTransSchema().id));
        }

        if (data.getUserSchema() != null){
            params.put("userId", String.valueOf(data.getUserSchema().UID));
        }

        PayStatistics.logEvent(eventType, params);

    }

}
