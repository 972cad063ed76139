/*
 * Holds the status codes shared by the payment query tasks, and getCode, which turns a server
 * pay-result string into one of the MSG_PAY_* message codes.
 */
package com.samsung.interfaces.paycode;

public class PaySdkCode {
	/**
	 * PRICING_SUCCESS, ORDER_SUCCESS and RESPONSE_SUCCESS_CODE are all 0, so comparing against any
	 * of them accepts the same value.
	 */
	public static final int PRICING_SUCCESS = 0;
	/**
	 * 下单成功
	 */
	public static final int ORDER_SUCCESS = 0;
	
	/**
	 * 服务端返回码
	 */
	public static final int RESPONSE_SUCCESS_CODE = 0;
	
	public static final int ORDER_DEALING = 5512; 
	
	public static final int ORDER_HAS_PAY_SUCCESS = 5513; 
	
	public static final int ORDER_TIME_OUT_5515 = 5515;
	
	/**
	 *  订单超时(5521)
	 */
	public static final int ORDER_TIME_OUT_5521 = 5521;
	
	public static final int ORDER_TIME_OUT_6201 = 6201;
	
	/**
	 * The pay-result strings are matched exactly with equals by getCode and by the query tasks, so
	 * case and spelling must agree with the server.
	 */
	public static final String PAY_RESULT_PAY_OK = "PAY_OK";          //支付成功
	public static final String PAY_RESULT_PAY_ING = "PAY_ING";        //支付中
	public static final String PAY_RESULT_PAY_FAIL = "PAY_FAIL";      //支付失败
	public static final String PAY_RESULT_PLAT_FAIL = "PLAT_FAIL";
	public static final String PAY_RESULT_WAIT = "WAIT";
	public static final String PAY_RESULT_PAY_CANCEL = "PAY_CANCEL";  //支付取消
	
	
	
	/**
	 * Starts from MSG_PAY_FAILED and overrides it on an exact match, so PAY_FAIL, null and any
	 * unlisted string all give MSG_PAY_FAILED; e.g. "PAY_OK" gives 90500 while "pay_ok" gives
	 * 90502.
	 */
	public static int getCode(String result) {
		int code = MSG_PAY_FAILED;
		if (PAY_RESULT_PAY_OK.equals(result)) {
			code = MSG_PAY_SUCCESS;

		} else if (PAY_RESULT_PAY_ING.equals(result)) {
			code = MSG_PAY_ING;

		} else if (PAY_RESULT_PLAT_FAIL.equals(result)) {
			code = MSG_PAY_FAILED;

		} else if (PAY_RESULT_PAY_CANCEL.equals(result)) {
			code = MSG_PAY_CANCEL;

		} else if (PAY_RESULT_WAIT.equals(result)) {
			code = MSG_PAY_WAIT;

		}

		return code;
	}
	
	
	/**
	 * Negative, so they never collide with the 0 success code; the query tasks retry on both.
	 */
	public static final int RET_CODE_NETWORK_EXCEPTION = -1; //网络异常
	public static final int RET_CODE_NETWORK_TIME_OUT = -2;  //网络超时
	
	
	
	
	
	public static final int MSG_LOGIN_FAILD = 100010;//登录失败
	/**
	 * 充值
	 */
	public static final int MSG_CHARGE_SUCCESS = 90300;
	public static final int MSG_CHARGE_FAILED = 90301;
	public static final int MSG_GOTO_CHARGE = 90303;
	/**
	 * 支付
	 */
	public static final int MSG_PAY_SUCCESS = 90500;
	public static final int MSG_PAY_ING = 90501;
	public static final int MSG_PAY_FAILED = 90502;
	public static final int MSG_PAY_WAIT = 90503;
	public static final int MSG_PAY_CANCEL = 90504;

	public static final int MSG_PAY_LOAD_QQ_FAIL = 90601;
	public static final int MSG_PAY_LOAD_WECHAT_FAIL = 90602;
}
