/*
 * Looks for the privacy protocol among the server's guide entries and, when there is one, shows
 * ProtocolDialog for it. Agreeing sends a protocol request through HttpReqTask while a loading
 * indicator covers the activity. Every path that reaches the callback ends in a single
 * onAgreeProtocol call, so the caller resumes its flow from that one method. Declining only closes
 * the dialog, so no callback follows.
 */
package com.samsung.guide;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.guide.ui.dialog.protocol.ProtocolDialog;
import com.samsung.interfaces.ISdkGuideInterface;
import com.samsung.interfaces.callback.IUserProtocolDialogCallback;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.ProtocolRequest;
import com.samsung.interfaces.network.protocol.response.ProtocolResponse;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.network.RequestCallback;
import com.samsung.ui.dialog.ConfirmCallback;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.utils.Logger;

import org.json.JSONObject;

/**
 * Privacy consent, created by class name through HubFactory. A guide entry "PRIPRO" names the
 * protocol the user has not agreed to yet; without one the flow goes on at once. Agreeing is sent
 * to the server, and its reply (null when none decodes) goes to onAgreeProtocol.
 */
public class SdkGuideManager implements ISdkGuideInterface {

    private static final String TAG = SdkGuideManager.class.getSimpleName();

    @Override
    public void handlerPrivacyProtocol(final Activity activity, GuideSchema[] guideSchema,
                                       final IUserProtocolDialogCallback callback) {
        // Only the first "PRIPRO" entry counts; the break stops the scan there.
        String protocolId = null;
        // A null guide array is treated like an array without the entry.
        if (guideSchema != null) {
            for (GuideSchema gs : guideSchema) {
                if ("PRIPRO".equals(gs.getK())) {
                    protocolId = gs.getV();
                    break;
                }
            }
        }
        // Null and empty both mean no protocol, so an entry whose value is an empty string skips
        // the dialog.
        if (TextUtils.isEmpty(protocolId)) {
            Logger.i(TAG, "无需隐私协议确认");
            callback.onAgreeProtocol(null);
            return;
        }
        // A final copy is needed because protocolId is reassigned in the loop, and the anonymous
        // callback can only capture an effectively final local.
        final String id = protocolId;
        ProtocolDialog dialog = ProtocolDialog.newInstance(id);
        dialog.setCallback(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                agreeProtocol(activity, id, callback);
            }
        });
        dialog.show(activity);
    }

    private void agreeProtocol(final Activity activity, String protocolId,
                               final IUserProtocolDialogCallback callback) {
        HttpReqTask.getInstance().protocol(new ProtocolRequest(protocolId), new RequestCallback() {
            @Override
            public void onPreExecute() {
                IPayLoadingDialog.showDialog(activity, "加载中...");
            }

            @Override
            public void onPostExecute(JSONObject json) {
                // The indicator shown in onPreExecute is dismissed on both outcomes before the
                // callback runs.
                IPayLoadingDialog.dismissDialog();
                callback.onAgreeProtocol(ProtocolResponse.decodeJson(ProtocolResponse.class, json));
            }

            @Override
            public void onError(JSONObject json) {
                IPayLoadingDialog.dismissDialog();
                Logger.i(TAG, "隐私协议确认失败" + json);
                // The failure still reports through onAgreeProtocol with null, the same argument
                // as when no protocol was needed.
                callback.onAgreeProtocol(null);
            }
        });
    }
}
