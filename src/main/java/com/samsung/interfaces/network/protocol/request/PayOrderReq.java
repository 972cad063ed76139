package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places an order (a payment or a recharge) on the transaction: the pay type's id and key, the
 * market pay type's id (0 for none) and the recharge amount in cents.
 */
public class PayOrderReq extends Request {
    private OrderBean bean;

    public PayOrderReq(OrderBean bean) {
        this.bean = bean;
    }

    @Override
    protected JSONObject appendBody(JSONObject obj) {
        try {
            int marketId = bean.getMarketPaytypeSchema() != null ? bean.getMarketPaytypeSchema().id : 0;
            obj.put(bodyKey, new JSONObject().put("TT", bean.getTT()).put("PayType", bean.getPayType())
                    .put("PayTypeKey", bean.getPayTypeKey()).put("MarketId", marketId)
                    .put("Amount", bean.getAmount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
