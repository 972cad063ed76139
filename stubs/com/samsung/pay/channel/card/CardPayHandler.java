/*
 * A stand-in for the phone-card and game-card payment channel plug-in (outside code that can't be
 * had here), loaded by class name through PayChannelInterface. It shows no card form: it places
 * the order through the SDK's own HttpReqTask and hands the reply's TT and OT to onPayQuery, so
 * the SDK queries the result; a refused order goes to onPayFail with the server's message.
 */
package com.samsung.pay.channel.card;

import android.app.Activity;

import com.samsung.interfaces.PayChannelInterface;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.callback.PayCallback;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.response.PayOrderRsp;
import com.samsung.network.RequestCallback;

import org.json.JSONObject;

public class CardPayHandler implements PayChannelInterface {

    @Override
    public void startPay(Activity activity, final OrderBean orderBean, final PayCallback callback) {
        HttpReqTask.getInstance().order(orderBean, new RequestCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(JSONObject json) {
                PayOrderRsp rsp = Response.decodeJson(PayOrderRsp.class, json);
                if (rsp.getmHeader().RetCode == 0) {
                    callback.onPayQuery(orderBean.isCharge(), rsp.TT, rsp.OT);
                } else {
                    callback.onPayFail(rsp.getmHeader().ErrMsg);
                }
            }

            @Override
            public void onError(JSONObject json) {
                callback.onPayFail(json.optString("Msg"));
            }
        });
    }
}
