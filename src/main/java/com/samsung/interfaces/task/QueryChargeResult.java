/*
 * Polls the server for the outcome of a charge, identified by an order id and a transaction id,
 * while a loading dialog is shown. queryResult builds the request and a RequestCallback and sends
 * the first query; each response ends in onSuccess or onFail, or queues a re-send through the
 * Handler every five seconds. When the retries run out, a dialog lets the user restart the whole
 * query or cancel it. The network callback, the Handler and the dialog buttons share the retry
 * count, the finished flag and the stored request.
 */
package com.samsung.interfaces.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.interfaces.callback.QueryResultCallback;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.request.QueryReq;
import com.samsung.interfaces.network.protocol.response.ErrorRsp;
import com.samsung.interfaces.network.protocol.response.QueryRsp;
import com.samsung.interfaces.paycode.PaySdkCode;
import com.samsung.network.RequestCallback;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.Logger;

import org.json.JSONObject;

public class QueryChargeResult {
	private Activity activity;

	/**
	 * 最大查询次数
	 */
	private int maxRetryCount = 3;
	/**
	 * Starts at maxRetryCount and is refilled by the continue button, so one round is the first
	 * query plus up to 3 re-sends.
	 */
	private volatile int retryCount;

	/**
	 * 重复间隔时间，单位秒
	 */
	private int retryIntervalSeconds = 5;

	/**
	 * 重复间隔时间，单位毫秒
	 */
	private int retryIntervalMillis;

	/**
	 * Only dismissPD sets it and nothing clears it, so once set, sendQuery sends nothing more for
	 * the life of this object, restarts included.
	 */
	private volatile boolean queryFinished = false;

	private String orderId;

	private String transactionId;

	private QueryResultCallback callback;
	private QueryReq queryReq; 
	private RequestCallback queryCallback;

	/**
	 * The Handler field is created during construction, so this must run on a thread with a
	 * Looper, and its messages are handled on that thread.
	 */
	public QueryChargeResult(Activity activity) {
		this.activity = activity;
		this.retryIntervalMillis = retryIntervalSeconds * 1000;
		this.retryCount = maxRetryCount;
	}

	public void queryResult(String orderId, String transactionId,
			QueryResultCallback callback) {
		Logger.debug("PayActivity", "queryPayResult() start query payResult");
		this.orderId = orderId;
		this.transactionId = transactionId;
		this.callback = callback;
		// queryReq and queryCallback must both be in place before sendQuery reads them; a restart
		// through message 3 rebuilds both and shows the loading dialog again.
		queryReq = new QueryReq(orderId, transactionId);
		prepareCallback(callback);
		sendQuery(queryReq, queryCallback);
	}

	private void prepareCallback(final QueryResultCallback callback) {

		IPayLoadingDialog.showDialog(activity, "正在查充值结果...");
		
		queryCallback = new RequestCallback() {

			@Override
			public void onPreExecute() {
				Logger.debug("QueryPayResult", "onPreExecute");
			}

			@Override
			public void onPostExecute(JSONObject response) {
				QueryRsp queryRsp = Response.decodeJson(QueryRsp.class,
						response);
				// A response that fails to decode keeps RET_CODE_NETWORK_EXCEPTION, so it is
				// retried like a network error.
				int retCode = PaySdkCode.RET_CODE_NETWORK_EXCEPTION;
				if (queryRsp != null) {
					retCode = queryRsp.getmHeader().RetCode;
				}
				Logger.info("QueryPayResult",
						"QueryChargeResult:" + response.toString());
				// retCode is RESPONSE_SUCCESS_CODE only when queryRsp decoded, so it is non-null here.
				if (retCode == PaySdkCode.RESPONSE_SUCCESS_CODE) {
					String payResult = queryRsp.getPayResult();
					// PAY_OK ends polling with success, PAY_ING or WAIT is still pending and
					// retried, and any other pay result, null included, ends polling with onFail.
					if (PaySdkCode.PAY_RESULT_PAY_OK.equals(payResult)) {
						dismissPD();
						if (callback != null) {
							callback.onSuccess(queryRsp);
						}

					} else if (PaySdkCode.PAY_RESULT_PAY_ING.equals(payResult)
							|| PaySdkCode.PAY_RESULT_WAIT.equals(payResult)) {
						retryQuery();

					} else {
						dismissPD();
						if (callback != null) {
							callback.onFail(queryRsp);
						}
					}
				} else if (retCode == PaySdkCode.RET_CODE_NETWORK_EXCEPTION
						|| retCode == PaySdkCode.RET_CODE_NETWORK_TIME_OUT) {
					// Network exception and timeout codes, which include an undecodable body, are
					// retried; any other non-zero RetCode fails at once.
					retryQuery();
				} else {
					dismissPD();
					if (callback != null) {
						callback.onFail(queryRsp);
					}
				}
			}

			// Besides closing the loading dialog and setting queryFinished, it removes queued
			// message 2, so a re-send already scheduled cannot fire another request.
			public void dismissPD() {

				IPayLoadingDialog.dismissDialog();
				queryFinished = true;
				if (handler != null) {
					handler.removeMessages(2);
				}
			}

			private void retryQuery() {
				String tips = "未查到支付结果，是否继续查询";
				retryOrShowFailure(tips);
			}

			// E.g. with the count at 3, three unresolved answers queue re-sends 5000 ms apart and
			// bring it to 0; the fourth opens the failure dialog instead.
			private void retryOrShowFailure(String tips) {
				if (retryCount > 0) {
					retryCount--;
					if (handler != null) {
						handler.sendEmptyMessageDelayed(2,
								retryIntervalMillis);
					}

				} else {
					showFailureDialog(tips);
				}
			}

			private void showFailureDialog(String tips) {

				IPayLoadingDialog.dismissDialog();

				// 检查Activity
				if (activity == null) {
					Logger.info("QueryPayResult",
							"showDialog failure mActivity == null");
					return;
				} else if (activity.isFinishing()) {
					Logger.info("QueryPayResult",
							"showDialog failure mActivity finishing");
					activity = null;
					return;
				} else {

					if (TextUtils.isEmpty(tips)) {
						tips = "未查到支付结果，是否继续查询";
					}

					new IpayCommonDialog.Builder(activity)
							.setMessageCenter(true)
							.setMessage(tips)
							.setPositiveButton("继续查询",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Refilling the budget before posting message 3 gives
											// the restarted query a full 3 retries; message 3
											// re-runs queryResult with the stored ids and
											// callback.
											retryCount = maxRetryCount;
											handler.sendEmptyMessage(3);
											dismissDialogSafely((Dialog)dialog);
										}
									})
							.setNegativeButton("取消查询",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											if (callback != null) {
												callback.onCancelQuery();
											}
											dismissDialogSafely((Dialog)dialog);
										}
									}).show();
				}
			}

			@Override
			public void onError(JSONObject response) {
				ErrorRsp errorRsp = Response.decodeJson(ErrorRsp.class,
						response);

				String tips = "";
				if (errorRsp != null) {
					if (!TextUtils.isEmpty(errorRsp.getErrorMsg())) {
						tips = errorRsp.getErrorMsg();
					}
				}
				// Server errors use the server's message, if any, as the prompt and draw on the
				// same retry budget as unresolved results; an empty prompt is replaced by the
				// default text.
				retryOrShowFailure(tips);
			}
		};

	}

	// 2: send the query again, 3: restart the whole query
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				sendQuery(queryReq, queryCallback);
				break;
			case 3:
				queryResult(orderId, transactionId, callback);
				break;
			}
		}
	};

	/**
	 * The parameters shadow the fields, and callback here is the network RequestCallback, not the
	 * caller's QueryResultCallback.
	 */
	private void sendQuery(QueryReq queryReq,RequestCallback callback) {
		if (!queryFinished) {
			HttpReqTask.getInstance().queryCharge(queryReq, callback);
		}
	}
	
	/**
	 * Returns without dismissing when the activity is gone or finishing, the dialog is null, or it
	 * is not showing.
	 */
	private void dismissDialogSafely(Dialog dialog) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		if (dialog == null) {
			return;
		}
		
		if (dialog.isShowing()) {
			dialog.dismiss();
			dialog.cancel();
			
		} else {
			return;
		}
	}
}
