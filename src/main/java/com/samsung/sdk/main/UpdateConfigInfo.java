/*
 * Fetches the phone-card and game-card denomination lists from the server once and caches them in
 * the MobileCardConfig singleton, reporting completion through CallBack. Both public methods take
 * the same path. A null schema returns silently, and a list that is already cached answers
 * onSuccess at once. Otherwise an ObtainCardPaymentReq goes to HttpReqTask, whose RequestCallback
 * decodes the reply and fills the payment or charge list. The schema's Key picks which list is
 * checked and filled. The class is a lazily created singleton.
 */
package com.samsung.sdk.main;

import com.samsung.interfaces.bean.MobileCardConfig;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.ObtainCardPaymentReq;
import com.samsung.interfaces.network.protocol.response.ObtainCardPaymentResponse;
import com.samsung.interfaces.network.protocol.schemas.CardSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.network.RequestCallback;
import com.samsung.utils.Logger;
import com.samsung.utils.PayTypeUtils;

import org.json.JSONObject;

/**
 * 统一进行充值卡额度、支付卡面额等接口调用
 */

public class UpdateConfigInfo {
	private static final String TAG = UpdateConfigInfo.class.getSimpleName();
	/**
	 * Created on the first getInstance call; that method is synchronized so concurrent first calls
	 * share one instance.
	 */
	private static UpdateConfigInfo instance = null;

	private UpdateConfigInfo() {

	}

	public static synchronized UpdateConfigInfo getInstance() {
		if (instance == null) {
			instance = new UpdateConfigInfo();
		}

		return instance;
	}

	/**
	* 查询手机卡、游戏渠道支持的卡系列接口
	*/
	public void updatePayCardInfo(final PayTypesSchema schema, String type, final CallBack callBack) {
		// A null schema returns without calling either callback, so the caller hears neither
		// onSuccess nor onFail.
		if (schema == null) {
			return;
		}
		//已经获取过一次支付卡面额信息就不重复获取
		if (PayTypeUtils.isPhoneCard(schema.Key) && MobileCardConfig.getInstance().hasMobileCardPayList()) {
			callBack.onSuccess();
			return;

		}
		// Same cache short-cut for game cards, checked against the game card payment list.
		if (PayTypeUtils.isGameCard(schema.Key) && MobileCardConfig.getInstance().hasGameCardPayList()) {
			callBack.onSuccess();
			return;
		}

		// The payment request passes the extra type argument, while updateChargeCardInfo uses the
		// two-argument constructor.
		ObtainCardPaymentReq req = new ObtainCardPaymentReq(schema.ID.intValue(), schema.PayEx, type);
		HttpReqTask.getInstance().updatePayCardInfo(req, new RequestCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(JSONObject json) {
				if (json != null) {
					Logger.debug(TAG, "updatePayCardInfo success json--> :" + json.toString());
					ObtainCardPaymentResponse response = ObtainCardPaymentResponse.decodeJson(ObtainCardPaymentResponse.class,
							json);
					CardSchema[] cardSchemas = response.getCardSchema();
					if (cardSchemas != null) {
						// Any key that isPhoneCard rejects is stored as a game card list.
						if (PayTypeUtils.isPhoneCard(schema.Key)) {
							MobileCardConfig.getInstance().initMobileCardPayList(cardSchemas);
						} else {
							MobileCardConfig.getInstance().initGameCardPayList(cardSchemas);
						}
						callBack.onSuccess();
					} else {
						// A reply without a card array is reported with the same fixed
						// network-failure text as a null reply.
						callBack.onFail("网络连接失败");
					}

				} else {
					callBack.onFail("网络连接失败");
				}
			}

			@Override
			public void onError(JSONObject json) {
				if (json != null) {
					// The server's message comes from the Msg field; optString returns a default
					// instead of throwing when it is absent.
					String msg = json.optString("Msg");
					Logger.debug("PayTypeListView", "fail json--> " + json.toString());
					callBack.onFail(msg);
				} else {
					callBack.onFail("网络连接失败");
				}
			}

			public void dismissPD() {
			}
		});

	}

	/**
	* 充值卡面额初始化
	*/
	public void updateChargeCardInfo(final PayTypesSchema schema, final CallBack callBack) {
		if (schema == null) {
			return;
		}

		// Charge lists are cached separately from payment lists, so a cached payment list does not
		// skip this request.
		if (PayTypeUtils.isPhoneCard(schema.Key) && MobileCardConfig.getInstance().hasMobileCardChargeList()) {
			callBack.onSuccess();
			return;
		}
		if (PayTypeUtils.isGameCard(schema.Key) && MobileCardConfig.getInstance().hasGameCardChargeList()) {
			callBack.onSuccess();
			return;
		}
		ObtainCardPaymentReq req = new ObtainCardPaymentReq(schema.ID.intValue(), schema.PayEx);
		HttpReqTask.getInstance().updateChargeCardInfo(req, new RequestCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(JSONObject json) {
				// Logged before the null check; string concatenation prints null for a null reply.
				Logger.debug(TAG, "updateChargeCardInfo success json--> :" + json);
				if (json != null) {
					ObtainCardPaymentResponse response = ObtainCardPaymentResponse.decodeJson(ObtainCardPaymentResponse.class,
							json);
					CardSchema[] cardSchemas = response.getCardSchema();
					if (cardSchemas != null) {
						if (PayTypeUtils.isPhoneCard(schema.Key)) {
							MobileCardConfig.getInstance().initMobileCardChargeList(cardSchemas);
						} else {
							MobileCardConfig.getInstance().initGameCardChargeList(cardSchemas);
						}
						callBack.onSuccess();
					} else {
						callBack.onFail("网络连接失败");
					}
				} else {
					callBack.onFail("网络连接失败");
				}
			}

			@Override
			public void onError(JSONObject json) {
				if (json != null) {
					String msg = json.optString("Msg");
					Logger.debug("PayTypeListView", "fail json--> " + json.toString());
					callBack.onFail(msg);
				} else {
					callBack.onFail("网络连接失败");
				}

			}

			public void dismissPD() {
			}
		});
	}

	/**
	 * Each handler path above calls one of these once; onFail gets either the server's Msg text or
	 * a fixed failure message.
	 */
	public interface CallBack {
		void onSuccess();

		void onFail(String msg);
	}
}
