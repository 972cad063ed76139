/*
 * Runs one payment or top-up from order placement to a final result posted to a Handler, through
 * one shared instance. startPay and startCharge store the order, wrap the activity in an
 * OrderPayCallback, and then act on the pay type key. Card keys go straight to a channel object.
 * Other keys first pass an installed-client check and then place an order over HTTP, whose
 * response picks a web page, a channel object or an immediate server query. Success reports lead
 * to queryPayOrder or queryChargeOrder, whose callbacks post MSG_ codes to the handler.
 * currentOrder, payOrderRsp and payCallback are shared across calls, so a new order overwrites
 * what the restart and query paths read.
 */
package com.samsung.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.PayResultHolder;
import com.samsung.utils.Logger;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.PayChannelInterface;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.callback.PayCallback;
import com.samsung.interfaces.callback.QueryResultCallback;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.response.ErrorRsp;
import com.samsung.interfaces.network.protocol.response.PayOrderRsp;
import com.samsung.interfaces.network.protocol.response.QueryRsp;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.interfaces.paycode.PaySdkCode;
import com.samsung.interfaces.task.QueryChargeResult;
import com.samsung.interfaces.task.QueryPayResult;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.AppInstallUtil;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.PayTypeUtils;
import com.samsung.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton. onDestroy only clears the static reference, so the next getInstance
 * builds a fresh hub with no handler, order or stored response.
 */
public class SdkMainPayHub {

	private final String logTag = SdkMainPayHub.class.getSimpleName();
	private static SdkMainPayHub instance;
	/**
	 * Receives every MSG_ result and the timeout codes. The posting code uses it directly, so
	 * setHandler must be called before any payment starts.
	 */
	private Handler handler;
	/**
	 * Holds the order from the last startPay or startCharge. restartPay, restartCharge,
	 * currentPayTypeId and the cancel handling all read it.
	 */
	private OrderBean currentOrder;
	/**
	 * Holds the last order response whose RetCode was 0. Later queries take TT and OT from it, so
	 * it can still describe an earlier order until a new order succeeds.
	 */
	private PayOrderRsp payOrderRsp;
	/**
	 * Set only by callWebPay, because the web result arrives later through a separate call to
	 * onWebPayCallback.
	 */
	private PayCallback payCallback;

	/**
	 * Creates the hub lazily. It is synchronized so that two first callers cannot build two
	 * instances.
	 */
	public static synchronized SdkMainPayHub getInstance() {
		if (instance == null) {
			instance = new SdkMainPayHub();
		}
		return instance;
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	/**
	 * 支付方式的抽象
	 * 
	 * @param activity
	 * @param orderBean
	 * @param payCallback
	 */
	public void callSdkPay(Activity activity, OrderBean orderBean,
			PayCallback payCallback) {
		// HubFactory picks the channel implementation from the order's channel name and entry.
		// When it yields null, the failure goes to the handler, not to payCallback, so the
		// callback never hears of it.
		PayChannelInterface channelInterface = HubFactory.getInstance()
				.creatPayChannel(orderBean.getPayChannelName(),
						orderBean.getPayChannelEntry());
		if (channelInterface != null) {
			channelInterface.startPay(activity, orderBean, payCallback);
		} else {
			handler.obtainMessage(PaySdkCode.MSG_PAY_FAILED, "支付方式加载失败")
					.sendToTarget();
		}
	}

	/**
	 * 第三方之WebView支付
	 * 
	 * @param activity
	 * @param orderBean
	 * @param payCallback
	 */
	public void callWebPay(Activity activity, OrderBean orderBean,
			PayCallback payCallback) {
		// 保存回调实现
		this.payCallback = payCallback;
		// The loading dialog stays open until onWebPayCallback or an OrderPayCallback method
		// dismisses it.
		IPayLoadingDialog.showDialog(activity, String.format(ResourceHelper.getString(activity,
				"ipay_common_loading"), orderBean.getPayChannel().Name));

		// 启动WebActivity
		try {
			Intent intent = new Intent(activity, WebActivity.class);
			// The pay URL comes from the order's payParam, which requestOrder copies from the
			// order response just before calling here.
			intent.putExtra("PARAM_URL", orderBean.getPayParam());
			// Putting the whole OrderBean in the Intent needs it to be Serializable or Parcelable.
			intent.putExtra("PARAM_ORDERBEAN", orderBean);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {

			/*
			 * ActivityNotFoundException这个错误原因：在Activity配置文件中没有配置
			 */
			payCallback.onPayFail("请检测AndroidManifest清单文件");
		}

	}

	/*
	 * WebActivity的Web支付结果回调到这里
	 */
	public void onWebPayCallback(int payResult) {
		// Maps WebActivity's result code onto the saved callback, and treats an unknown code as a
		// generic failure. When no callback was saved, only the dialog closes and nothing is
		// reported.
		IPayLoadingDialog.dismissDialog();
		if (payCallback != null) {// 回调实现
			if (payResult == WebActivity.WEB_PAY_SUCCESS) {// 支付成功
				payCallback.onPaySuccess();
			} else if (payResult == WebActivity.WEB_PAY_CANCLE) {// 支付取消
				// The -1 is passed as the cancel result, and OrderPayCallback.onPayCancel does not
				// read that value.
				payCallback.onPayCancel(-1);
			} else if (payResult == WebActivity.WEB_PAY_ERROR) {// 支付通道维护中
				payCallback.onPayFail("支付通道维护中，请使用其他方式支付");
			} else if (payResult == WebActivity.WEB_PAY_APP_ERROR) {// 请安装最新版本客户端
				// The two client-version codes go to the handler with their own MSG codes. They
				// bypass the callback, so OrderPayCallback logs no fail statistics for them.
				handler.obtainMessage(PaySdkCode.MSG_PAY_LOAD_QQ_FAIL,
						"请安装最新版本客户端").sendToTarget();
			} else if (payResult == WebActivity.WEB_PAY_WEIXIN_ERROR) {// 微信版本过低
				handler.obtainMessage(PaySdkCode.MSG_PAY_LOAD_WECHAT_FAIL,
						"微信支付仅支持6.0.2 及以上版本，请更新安装最新版本微信。")
						.sendToTarget();
			} else {
				payCallback.onPayFail("支付失败");
			}
		}

	}

	/**
	 * 用上次的订单重新支付
	 */
	public void restartPay(Activity activity) {
		startPay(activity, currentOrder);
	}

	/**
	 * 开始支付
	 * 
	 * @param activity
	 * @param orderBean
	 */
	public void startPay(Activity activity, OrderBean orderBean) {
		// Marks the order as a payment. requestOrder, the statistics and the query routing read
		// isCharge from the order later.
		orderBean.setCharge(false);
		this.currentOrder = orderBean;
		// A new callback is made for each attempt, fixing this activity and the pay-or-charge
		// choice for the later server query.
		PayCallback payCallback = new OrderPayCallback(activity, false);

		// Game and phone card keys skip both the installed-client check and the order request.
		if (PayTypeUtils.isGameCard(orderBean.getPayTypeKey())
				|| PayTypeUtils.isPhoneCard(orderBean.getPayTypeKey())) {
			callSdkPay(activity, orderBean, payCallback);
		} else {
			// When the check fails, onOrderPre has already shown its own dialog, and no order is
			// placed.
			if (onOrderPre(activity, orderBean.getPayTypeKey())) {
				requestOrder(activity, orderBean, payCallback);
			}
		}
	}

	/**
	 * 用上次的订单重新充值
	 */
	public void restartCharge(Activity activity) {
		// Replays startCharge with currentOrder, so an earlier start call must have stored an
		// order.
		startCharge(activity, currentOrder);
	}

	/**
	 * start charge
	 * 
	 * @param activity
	 * @param orderBean
	 */
	public void startCharge(Activity activity, OrderBean orderBean) {
		// Same flow as startPay, except the order is flagged as a top-up. A top-up's success later
		// posts MSG_CHARGE_SUCCESS instead of MSG_PAY_SUCCESS.
		orderBean.setCharge(true);
		this.currentOrder = orderBean;
		PayCallback payCallback = new OrderPayCallback(activity, true);

		if (PayTypeUtils.isGameCard(orderBean.getPayTypeKey())
				|| PayTypeUtils.isPhoneCard(orderBean.getPayTypeKey())) {
			callSdkPay(activity, orderBean, payCallback);
		} else {
			if (onOrderPre(activity, orderBean.getPayTypeKey())) {
				requestOrder(activity, orderBean, payCallback);
			}
		}
	}

	/**
	 * Request order, then pay by web or SDK depending on the response
	 * 
	 * @param activity
	 * @param orderBean
	 * @param payCallback
	 */
	private void requestOrder(final Activity activity,
			final OrderBean orderBean, final PayCallback payCallback) {
		// A null order returns without a dialog or any message.
		if (orderBean == null) {
			return;
		}

		// The dialog text is the channel name formatted into ipay_common_loading. Keys "tc" and
		// "gc" use the fixed charge text instead. Without a channel the market pay type name is
		// used, and with neither the text stays empty.
		String tip = "";
		if (orderBean.getPayChannel() != null) {
			tip = String.format(ResourceHelper.getString(activity, "ipay_common_loading"),
					orderBean.getPayChannel().Name);

			if ("tc".equals(orderBean.getPayTypeKey())
					|| "gc".equals(orderBean.getPayTypeKey())) {
				tip = ResourceHelper.getString(activity, "ipay_common_loading_charge");
			}
		} else if (orderBean.getMarketPaytypeSchema() != null) {
			tip = String.format(ResourceHelper.getString(activity, "ipay_common_loading"),
					orderBean.getMarketPaytypeSchema().name);
		}

		IPayLoadingDialog.showDialog(activity, tip);
		// The request runs asynchronously, and onError and onPostExecute both close the loading
		// dialog first.
		HttpReqTask.getInstance().order(orderBean,
				new RequestCallback() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onError(JSONObject json) {
						IPayLoadingDialog.dismissDialog();// 取消加载对话框
						Logger.error(logTag, "订单请求响应onError回调!!!");
						// On error, only the server's message is shown as a toast. Neither the
						// callback nor the handler gets a result.
						ErrorRsp errorRsp = Response.decodeJson(ErrorRsp.class,
								json);
						if (errorRsp != null
								&& !TextUtils.isEmpty(errorRsp.getErrorMsg())) {
							ToastUtils.show(activity, errorRsp.getErrorMsg());
						}
					}

					@Override
					public void onPostExecute(JSONObject json) {
						Logger.debug(logTag, "下单响应结果", json.toString());
						IPayLoadingDialog.dismissDialog();// 取消加载对话框
						// rsp is null when the JSON does not decode as a PayOrderRsp; that case
						// only shows a network toast.
						PayOrderRsp rsp = Response.decodeJson(PayOrderRsp.class,
								json);
						/*
						 * 对JSON的解释是在此进行，同时对错误的进行第一层拦截
						 */
						if (rsp != null) {

							// 下单结果状态获取
							int retCode = rsp.getmHeader().RetCode;

							// 当前渠道支付方式统计
							Map<String, String> params = new HashMap<String, String>();
							// Statistics are logged for every decoded response, whatever its
							// RetCode, before the code is acted on.
							params.put("code", String.valueOf(retCode));
							String payType = "";

							if (orderBean.getPayChannel() != null) {
								// paytype is the order's numeric pay type only when a channel
								// exists; otherwise it starts empty.
								payType = String.valueOf(orderBean.getPayType());
							}
							if (orderBean.isCharge()) {
								params.put("paytype", payType);// 充值
								PayStatistics.logEvent("recharge_pay_interface", params);
							} else {
								// For payments whose market schema amount is above zero, the fixed
								// id 117 is added. With no channel it becomes "117", and with pay
								// type 5 it becomes "5+117". Top-ups never add it.
								if (CashierPricing.getInstance().getMarketSchema() != null
										&& CashierPricing.getInstance()
												.getMarketSchema().money > 0) {
									if (TextUtils.isEmpty(payType)) {// 当前渠道为空
										payType = String.valueOf(117);
									} else {// 当前渠道不为空
										payType += "+"
												+ String.valueOf(117);
									}
								}
								params.put("paytype", payType);// 支付
								PayStatistics.logEvent("pay_interface", params);
							}
							Logger.debug(logTag, "paytype = " + payType);

							// Only RetCode 0 stores the response as payOrderRsp and forwards it to
							// CashierPricing. Any other code leaves the previous response in
							// place.
							if (retCode == 0) {// Return Code is Normal!

								payOrderRsp = rsp;
								CashierPricing.getInstance()
										.notifyPayOrder(rsp);

								// Invoke chooses the route. "NO" queries at once, and "WEB" and
								// "DAT" open the web page. Any other value, "SDK" included, goes
								// to the channel object. A non-"NO" response without PayParam is
								// reported to the callback as channel maintenance.
								if ("NO".equals(rsp.Invoke)) {
									/*
									 * 无需调起支付，直接查询订单结果
									 */
									queryOrder(activity,
											orderBean.isCharge(), rsp.TT,
											rsp.OT);
								} else if (!TextUtils.isEmpty(rsp.PayParam)) {
									// The pay URL, hidden flag and order channel are copied onto
									// the order before it is handed on, because callWebPay reads
									// payParam from the order.
									orderBean.setPayParam(rsp.PayParam);// 支付地址
									orderBean.setHidden(rsp.isHidden);// 隐藏的
									orderBean.setPayOrderChannel(rsp.Channel);// 订单渠道
									if ("WEB".equals(rsp.Invoke)
											|| "DAT".equals(rsp.Invoke)) {
										callWebPay(activity, orderBean,
												payCallback);
									} else if ("SDK".equals(rsp.Invoke)) {
										callSdkPay(activity, orderBean,
												payCallback);
									} else {
										// 其他方式也按SDK支付处理
										callSdkPay(activity, orderBean,
												payCallback);
									}
								} else {
									if (payCallback != null) {
										payCallback
												.onPayFail("支付通道维护中，请使用其他方式支付");
									}
								}

							} else if (retCode == PaySdkCode.ORDER_HAS_PAY_SUCCESS) {
								// For an already-paid order, TT comes from the order and OT from
								// the last stored response, or is empty without one. queryOrder
								// swaps an empty TT for CashierPricing's TT.
								String tt = orderBean.getTT();
								String ot = "";
								if (payOrderRsp != null) {
									ot = payOrderRsp.OT;
								}
								queryOrder(activity, orderBean.isCharge(), tt,
										ot);

							} else if (retCode == PaySdkCode.ORDER_DEALING) {// 支付渠道引导对话框
								// The dealing code lets the user choose between paying again and
								// querying again, with the server message as the dialog text.
								on512Call(activity, orderBean.isCharge(),
										rsp.getmHeader().ErrMsg);
							} else if (retCode == PaySdkCode.ORDER_TIME_OUT_5515 || retCode == PaySdkCode.ORDER_TIME_OUT_5521) {
								// The RetCode itself is posted as the message what, so the handler
								// must handle these timeout values directly.
								handler.obtainMessage(retCode,
										rsp.getmHeader().ErrMsg).sendToTarget();
							} else if (retCode == PaySdkCode.ORDER_TIME_OUT_6201) {
								handler.obtainMessage(rsp.getmHeader().RetCode,
										rsp.getmHeader().ErrMsg).sendToTarget();
							} else {
								// Any other code only shows the server message as a centered
								// toast; no callback or handler message follows.
								ToastUtils.showCentered(activity, rsp.getmHeader().ErrMsg);
							}
						} else {
							ToastUtils.show(activity, "网络异常，请重试");
							Logger.error(logTag, "订单请求响应为空或者CmdID不对!!!");
						}
					}

					public void dismissPD() {
						IPayLoadingDialog.dismissDialog();

					}

				});
	}

	/**
	 * 重新支付或继续查询的对话框
	 */
	public void on512Call(final Activity activity, final boolean isCharge,
			String tip) {
		// Repaying calls restartCharge or restartPay with currentOrder, which places a fresh
		// order. Continuing to query reuses payOrderRsp and does nothing if no order has succeeded
		// yet.
		new IpayCommonDialog.Builder(activity)
				.setMessageCenter(true)// 居中显示
				.setMessage(tip)
				.setPositiveButton("重新支付",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isCharge) {// 重新充值
									restartCharge(activity);
								} else {// 重新支付
									restartPay(activity);
								}
								dialog.dismiss();
								dialog.cancel();
							}
						})
				.setNegativeButton("继续查询",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (payOrderRsp != null) {
									queryOrder(activity, isCharge, payOrderRsp);
								}
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Query order from server
	 * 
	 * @param activity
	 * @param isCharge
	 * @param TT
	 * @param OT
	 */
	public void queryOrder(Activity activity, boolean isCharge, String TT,
			String OT) {
		// An empty TT is replaced by CashierPricing's TT. OT is passed on unchanged, even when it
		// is empty.
		if (TextUtils.isEmpty(TT)) {
			TT = CashierPricing.getInstance().getTT();
		}
		// isCharge selects the query class and its result callback, and so decides which MSG codes
		// are posted.
		if (isCharge) {
			queryChargeOrder(activity, TT, OT);
		} else {
			queryPayOrder(activity, TT, OT);
		}
	}

	/**
	 * Query order from server by PayOrderRsp
	 * 
	 * @param activity
	 * @param isCharge
	 * @param payOrderRsp
	 */
	public void queryOrder(Activity activity, boolean isCharge,
			PayOrderRsp payOrderRsp) {
		// With a null response no query runs, so no result message reaches the handler.
		if (payOrderRsp != null) {
			queryOrder(activity, isCharge, payOrderRsp.TT, payOrderRsp.OT);
		}
	}

	/**
	 * Query order
	 * 
	 * @param activity
	 * @param TT
	 * @param OT
	 */
	public void queryPayOrder(Activity activity, String TT, String OT) {
		// Each call builds a new QueryPayResult bound to the activity, and PayOrderQuery receives
		// its outcome.
		QueryPayResult queryPayResult = new QueryPayResult(activity);
		queryPayResult.queryResult(TT, OT, new PayOrderQuery());
	}

	public void queryChargeOrder(Activity activity, String TT, String OT) {
		QueryChargeResult queryChargeResult = new QueryChargeResult(activity);
		queryChargeResult.queryResult(TT, OT, new ChargeOrderQuery());
	}

	/**
	 * Turns a payment query into handler messages. Success stores the pay result in
	 * PayResultHolder and posts MSG_PAY_SUCCESS with the response sign. Failure refreshes account
	 * and pay-type data in CashierPricing and posts MSG_PAY_FAILED.
	 */
	private class PayOrderQuery implements QueryResultCallback {

		@Override
		public void onSuccess(QueryRsp queryRsp) {
			Logger.info(logTag, "---this is pay query success---");
			IPayLoadingDialog.dismissDialog();

			if (queryRsp != null) {
				String sign = queryRsp.getAppRespSign();
				PayResultHolder.getInstance().payResult = queryRsp.getPayResult();
				// MessageCreate packs the code, the text and the sign into one Message.
				Message msg = MessageCreate.createMessage(
						PaySdkCode.MSG_PAY_SUCCESS, "支付成功", sign);
				handler.sendMessage(msg);
				reportPayEvent("pay_success");
			} else {
				// A null response reaching onSuccess is still reported as a failure.
				handler.obtainMessage(PaySdkCode.MSG_PAY_FAILED, "支付失败")
						.sendToTarget();
			}
		}

		@Override
		public void onFail(QueryRsp queryRsp) {
			IPayLoadingDialog.dismissDialog();
			String errMsg = "支付失败";
			if (queryRsp != null) {
				PayResultHolder.getInstance().payResult = queryRsp.getPayResult();
				if (queryRsp.getAccountInfo() != null) {
					CashierPricing.getInstance().notifyAccountSchema(
							queryRsp.getAccountInfo());
				}
				if (queryRsp.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(
							queryRsp.getPayTypesSchemaList());
				}
				// The server's message replaces the default failure text.
				errMsg = queryRsp.getErrMsg();
				Logger.info(logTag,
						"支付失败onQueryPayResultFail(retCode:["
								+ PaySdkCode.getCode(queryRsp.getPayResult())
								+ "],errMsg:[" + queryRsp.getErrMsg() + "])");
				// A PAY_CANCEL result is logged as a cancel, yet the handler still receives
				// MSG_PAY_FAILED.
				if ("PAY_CANCEL".equals(queryRsp.getPayResult())) {
					reportPayEvent("pay_cancel");
				} else {
					reportPayEvent("pay_fail");
				}
			}
			handler.obtainMessage(PaySdkCode.MSG_PAY_FAILED, errMsg)
					.sendToTarget();
		}

		@Override
		public void onCancelQuery() {
		}

		/**
		 * 统计支付结果
		 */
		private void reportPayEvent(String event) {
			// 当前支付方式
			Map<String, String> params = new HashMap<String, String>();
			// paytype is the channel ID of currentOrder, and the entry is left out when there is
			// no order or channel.
			String payType = currentPayTypeId();
			if (!TextUtils.isEmpty(payType)) {
				params.put("paytype", payType);
			}
			PayStatistics.logEvent(event, params);
		}
	}

	/**
	 * Top-up success refreshes account, pay-type and market data, then posts MSG_CHARGE_SUCCESS,
	 * even for a null response. Failure posts MSG_PAY_CANCEL with the server message, not
	 * MSG_PAY_FAILED.
	 */
	private class ChargeOrderQuery implements QueryResultCallback {

		@Override
		public void onSuccess(QueryRsp queryRsp) {
			Logger.info(logTag, "---this is pay query success---");
			IPayLoadingDialog.dismissDialog();

			if (queryRsp != null) {
				if (queryRsp.getAccountInfo() != null) {
					CashierPricing.getInstance().notifyAccountSchema(
							queryRsp.getAccountInfo());
				}
				if (queryRsp.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(
							queryRsp.getPayTypesSchemaList());
				}
				if (queryRsp.getMarketPaytypeList() != null) {
					CashierPricing.getInstance()
							.notifyMarketPaytypeSchemas(
									queryRsp.getMarketPaytypeList());
				}
			}
			handler.obtainMessage(PaySdkCode.MSG_CHARGE_SUCCESS, "充值成功")
					.sendToTarget();
		}

		@Override
		public void onFail(QueryRsp queryRsp) {
			IPayLoadingDialog.dismissDialog();
			String errMsg = "充值失败";
			if (queryRsp != null) {
				errMsg = queryRsp.getErrMsg();
			}
			handler.obtainMessage(PaySdkCode.MSG_PAY_CANCEL, errMsg)
					.sendToTarget();
		}

		@Override
		public void onCancelQuery() {
		}
	}

	/**
	 * 跳转到充值界面
	 * 
	 * @param activity
	 */
	public void gotoCharge(Activity activity) {
		// The charge screen is found by class name at run time. A missing class or a failed start
		// is only printed as a stack trace.
		try {
			/*
			 * 利用反射
			 */
			Class<?> clz = Class
					.forName("com.samsung.ui.activity.ChargeActivity");
			Intent intent = new Intent(activity, clz);

			int cFlags = intent.getFlags();
			// Adding FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from receiving
			// onUserLeaveHint when the charge screen opens.
			cFlags |= Intent.FLAG_ACTIVITY_NO_USER_ACTION;
			intent.setFlags(cFlags);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 当前支付方式的ID
	 */
	private String currentPayTypeId() {
		// Returns the ID of currentOrder's channel as text, or an empty string, which callers
		// treat as "omit paytype".
		String payType = "";
		if (currentOrder != null) {
			PayTypesSchema payTypesSchema = currentOrder.getPayChannel();
			if (payTypesSchema != null) {
				payType = String.valueOf(payTypesSchema.ID);
			}
		}
		return payType;
	}

	/**
	 * class for SdkPay Callback
	 */
	private class OrderPayCallback implements PayCallback {

		private Activity activity;
		private boolean isCharge;

		/**
		 * Each instance comes from one startPay or startCharge call. It links channel and web
		 * results back to the hub: success and some cancels query the server, and failure logs
		 * statistics and posts MSG_PAY_FAILED.
		 */
		public OrderPayCallback(Activity activity, boolean isCharge) {
			this.activity = activity;
			this.isCharge = isCharge;
		}

		@Override
		public void onPaySuccess() {
			Logger.info(logTag, "---this is pay succ---");
			IPayLoadingDialog.dismissDialog();
			// A channel's success is confirmed by a server query using payOrderRsp. Without a
			// stored response no query runs and nothing is posted.
			queryOrder(activity, isCharge, payOrderRsp);
		}

		@Override
		public void onPayCancel(int result) {
			Logger.info(logTag, "---this is pay cancel---");
			IPayLoadingDialog.dismissDialog();
			// Card payments only log a cancel and post nothing. Keys that pass isWeixin still
			// query the server rather than reporting a cancel. Every other key is reported as
			// cancelled with 90504.
			if (currentOrder != null
					&& (PayTypeUtils.isGameCard(currentOrder.getPayTypeKey())
					|| PayTypeUtils.isPhoneCard(currentOrder.getPayTypeKey()))) {
				Logger.info(logTag, "游戏卡、话费充值卡 、点击返回");
			} else if (PayTypeUtils.isWeixin(currentOrder.getPayTypeKey())) {
				queryOrder(activity, isCharge, payOrderRsp);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				String payType = currentPayTypeId();
				if (!TextUtils.isEmpty(payType)) {
					params.put("paytype", payType);
				}
				PayStatistics.logEvent("pay_cancel", params);
				Logger.info(logTag, "支付取消 ---> payType = " + payType);
				handler.obtainMessage(PaySdkCode.MSG_PAY_CANCEL, "支付取消")
						.sendToTarget();
			}
		}

		@Override
		public void onPayFail(String message) {
			Logger.info(logTag, "---this is pay fail---");
			IPayLoadingDialog.dismissDialog();

			Map<String, String> params = new HashMap<String, String>();
			String payType = currentPayTypeId();
			if (!TextUtils.isEmpty(payType)) {
				params.put("paytype", payType);
			}
			PayStatistics.logEvent("pay_fail", params);

			// The channel's own message is posted unchanged as the failure text.
			handler.obtainMessage(PaySdkCode.MSG_PAY_FAILED, message)
					.sendToTarget();
		}

		@Override
		public void onPayQuery(boolean isChg, String tt, String ot) {
			// Uses the charge flag and the TT and OT supplied by the channel instead of this
			// callback's isCharge and payOrderRsp.
			queryOrder(activity, isChg, tt, ot);
		}

	}

	/**
	 * 释放单例
	 */
	public void onDestroy() {
		// Only the static reference is cleared. Code still holding this object keeps its handler,
		// order and response.
		instance = null;
	}

	/**
	 * 下单前检查支付所需的客户端是否已安装
	 * 
	 * @param mActivity
	 * @param payTypeKey
	 */
	public boolean onOrderPre(Activity mActivity, String payTypeKey) {
		// isWeixin and isQq keys pass only when their client package is installed. Otherwise a
		// one-button dialog is shown and false stops the order. Every other key passes.
		if (PayTypeUtils.isWeixin(payTypeKey)) {
			String packageName = "com.tencent.mm";
			if (AppInstallUtil.isAppInstalled(mActivity, packageName)) {
				return true;
			} else {
				new IpayCommonDialog.Builder(mActivity)
						.setMessageCenter(true)// 居中显示
						.setMessage("微信支付仅支持6.0.2 及以上版本，请更新安装最新版本微信.")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										dialog.cancel();
									}
								}).show();
			}
			// Reached only when the package is missing, because the installed case has already
			// returned true.
			return false;
		} else if (PayTypeUtils.isQq(payTypeKey)) {
			if (AppInstallUtil.isAppInstalled(mActivity,
					"com.tencent.mobileqq")) {
				return true;
			} else {
				new IpayCommonDialog.Builder(mActivity)
						.setMessageCenter(true)// 居中显示
						.setMessage("请安装最新版本QQ客户端.")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										dialog.cancel();
									}
								}).show();
			}
			return false;
		}
		return true;
	}

}
