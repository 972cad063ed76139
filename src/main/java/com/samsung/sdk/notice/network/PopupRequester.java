/*
 * Sends a popup request to a server on a background task and reports the outcome to a
 * RequestCallback. requestPopup wraps the body and callback in a PopupRequest and starts a
 * PopupTask: onPreExecute records network connectivity, doInBackground encrypts and posts the
 * body, decrypts the reply and retries up to the configured count when the reply is empty or lacks
 * a Code field, and onPostExecute hands the callback the parsed result or a JSON error.
 * postWithFallback steps through three server hosts on unknown-host failures, keeping its position
 * in a static index shared by every task. The error objects built here carry Code and Msg fields.
 */
package com.samsung.sdk.notice.network;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.samsung.sdk.notice.http.HttpClient;
import com.samsung.network.RequestCallback;
import com.samsung.sdk.notice.NoticeAppContext;
import com.samsung.sdk.notice.core.config.NoticeConfig;
import com.samsung.sdk.notice.request.base.BaseRequest;
import com.samsung.utils.Base64Util;
import com.samsung.utils.DeviceInfoUtils;
import com.samsung.utils.Logger;
import com.samsung.sdk.notice.util.security.ErrorCodeException;
import com.samsung.sdk.notice.util.security.SecurityCodeBody;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupRequester {

	private static PopupRequester instance = new PopupRequester();

	private static final String TAG = PopupRequester.class.getSimpleName();

	// 当前使用的服务器：0 主域名，1 备用域名，2 备用IP
	private static int hostIndex = 0;

	// Settings: when set, the server base URL (for all three hosts) and the server's RSA public key (Base64).
	private static final String SERVER_PROPERTY = "sdk.server.url";
	private static final String KEY_PROPERTY = "sdk.server.publicKey";

	private PopupRequester() {

	}

	public static synchronized PopupRequester getInstance() {
		return instance;
	}

	/**
	 * Returns at once; the callback's onPreExecute runs on the calling thread inside execute, and
	 * the result or error arrives later on the main thread, queued behind other tasks started with
	 * execute.
	 */
	public void requestPopup(BaseRequest request, RequestCallback callback) {

		PopupTask task = new PopupTask(new PopupRequest("/v4.1/notice/popup/inout", request, callback));
		task.execute();
	}

	/**
	 * Carries state between the task's phases: doInBackground fills result or error and
	 * onPostExecute reads them, with result taking precedence when both are set.
	 */
	private static class PopupRequest {
		public String url;
		public BaseRequest body;
		public RequestCallback callback;
		public JSONObject result;
		public JSONObject error;

		public PopupRequest(String url, BaseRequest body, RequestCallback callback) {
			this.url = url;
			this.body = body;
			this.callback = callback;
		}
	}

	@SuppressLint("NewApi")
	private class PopupTask extends BaseAsyncTask<Void, Void, Void> {

		private PopupRequest request;
		/**
		 * Written in onPreExecute on the caller's thread and read in doInBackground on the pool
		 * thread; submission to the executor orders the two.
		 */
		private boolean netConnected = false;

		/**
		 * The key comes from the system property when it is set, otherwise from the built-in
		 * Base64 value, and is decoded once per task.
		 */
		private byte[] publicKey = Base64Util.decode(System.getProperty(KEY_PROPERTY,
				"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/T3kyp0u9Cu7o0LbvUPYIrTB7DPVJPemrTC/sINVGvKM6vo1Z2F3eSRcfS1Sl+pQKHIkI6h1rLTl98+Alomod8ouwThIrfUnkOGmbO8mm5KY3UspVHF4WyHD3kekfY7+6XirG4Iy8+MUcHlIcIDo1jyhehlKqGNZNJBbk8HPK9QIDAQAB"));
		/**
		 * doPost uses this one encryptor both to encrypt the request and to decrypt the reply.
		 */
		private SecurityCodeBody encryptor = new SecurityCodeBody(29, publicKey);

		public PopupTask(PopupRequest request) {
			this.request = request;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 网络版本需要判断网络是否连接
			// 检查网络连接状态
			netConnected = DeviceInfoUtils.isNetworkConnected(NoticeAppContext.getInstance().getAppContext());
			if (request.callback != null) {
				request.callback.onPreExecute();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Logger.info(TAG, "网络状态netConnect = " + netConnected);
			// Without a connection no request is attempted and the callback receives the
			// connect-failed error.
			if (!netConnected) {
				// 需要网络连接
				Logger.debug(TAG, "--未联网--");

				request.result = null;
				request.error = connectFailedResponse();
				return null;
			}
			JSONObject result = null;

			// A retry count of N allows up to N+1 posts; e.g. 2 gives three attempts before the
			// generic error is used.
			int retriesLeft = NoticeConfig.getInstance().getRetryCount();
			boolean shouldContinue = false;
			do {
				shouldContinue = false;
				try {
					String response = postWithFallback(request.url, request.body.buildRequestBody(), true);

					Logger.debug(TAG, "doInBackground响应数据" + response);

					// A reply counts only if it parses as JSON and has a Code field; a null or
					// empty reply from a handled failure in postWithFallback triggers a retry,
					// while a non-JSON reply throws JSONException, which is caught below and ends
					// the loop with neither result nor error set.
					if (!TextUtils.isEmpty(response) && (result = new JSONObject(response)) != null && result.has("Code")) {
						request.result = result;
					} else if (retriesLeft > 0) {
						shouldContinue = true;
						retriesLeft--;
					} else if (request.error == null) {
						request.error = errorResponse();
					}

				} catch (ErrorCodeException e) {
					Logger.debug(TAG, e.toString());
					logException(e);
				} catch (Exception ex) {
					logException(ex);
				}
			} while (shouldContinue);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (request != null && request.callback != null) {
				// When neither result nor error was set, as after an exception in doInBackground,
				// the callback still gets the generic error.
				if (request.result != null) {
					request.callback.onPostExecute(request.result);
				} else if (request.error != null) {
					request.callback.onError(request.error);
				} else {
					request.result = null;
					request.callback.onError(errorResponse());
				}
			}
		}

		// 根据不同的请求域名优先使用不同IP的请求
		private String postWithFallback(String strUrl, String msg, boolean needEncrypt) {
			String value = "";
			String currentServer = "";
			// Every case reads the same property, so when it is set it overrides all three hosts;
			// an index outside 0..2 uses the first default host.
			switch (hostIndex) {
			case 0:
				currentServer = System.getProperty(SERVER_PROPERTY, "https://api1.example") + strUrl;
				break;
			case 1:
				currentServer = System.getProperty(SERVER_PROPERTY, "http://api2.example:9081") + strUrl;
				break;
			case 2:
				currentServer = System.getProperty(SERVER_PROPERTY, "http://203.0.113.15:9081") + strUrl;
				break;

			default:
				currentServer = System.getProperty(SERVER_PROPERTY, "https://api1.example") + strUrl;
				break;
			}

			if (!TextUtils.isEmpty(currentServer) && !TextUtils.isEmpty(msg)) {
				try {
					value = doPost(currentServer, msg.getBytes("UTF-8"), needEncrypt);
				} catch (UnknownHostException e) {
					// Moves to the next host and recurses; after the third host fails the index
					// resets to 0 and null is returned, so the caller's retry starts from the
					// first host again. Because the index is static, a later host that works stays
					// selected for future tasks.
					hostIndex++;
					if (hostIndex > 2) {// 如果都用过了，就返回空，由调用方重试或报错
						Logger.info(TAG, "~~~备用域名+备用IP都已经使用过仍然无法使用~~~~~");
						logException(e);
						hostIndex = 0;// 下次从主域名重新开始
						return null;
					} else {
						value = postWithFallback(strUrl, msg, needEncrypt);
					}

				} catch (SocketTimeoutException e) {
					Logger.debug(TAG, "SocketTimeoutException doAutoWapSend:" + e.toString());
					// Records a timeout error with Code -2 and returns null; doInBackground
					// retries if retries remain and keeps this error if they run out.
					request.error = timeoutResponse();
					return null;
				} catch (HttpClient.HttpStatusException e) {
					Logger.debug(TAG, "Exception doAutoWapSend:" + e.toString());
					// The HTTP failure's message is appended to the generic network error text.
					request.error = exceptionResponse(e.getMessage());
					return null;
				} catch (Exception e) {
					logException(e);
					return null;
				}
			} else {
				return null;
			}
			return value;

		}

		// 获取通信过程中异常信息
		private void logException(Exception e) {
			Logger.debug(TAG, "==================================");
			StringWriter sWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(sWriter, true);
			e.printStackTrace(pWriter);
			String errorLog = sWriter.toString();
			Logger.debug(TAG, "HttpConnection.doPost() Exception " + errorLog);
			Logger.debug(TAG, "==================================");
			e.printStackTrace();
		}

		/**
		 * 真实的post提交
		 * 
		 * @param url
		 * @param postData
		 * @return 服务器返回的结果
		 * @throws Exception
		 */
		private String doPost(String url, byte[] postData, boolean needEncrypt) throws Exception {

			// Returns null for an empty URL or body; the reply bytes become a String in the
			// platform default charset.
			if (!TextUtils.isEmpty(url) && postData != null && postData.length > 0) {
				String postResult = null;
				if (needEncrypt) {
					byte[] encryptBytes = encryptor.encrypt(postData);
					byte[] responseBytes = HttpClient.post(url, encryptBytes, true);

					byte[] decryptBytes = encryptor.decrypt(responseBytes);
					postResult = new String(decryptBytes);
				} else {
					byte[] responseBytes = HttpClient.post(url, postData, false);
					postResult = new String(responseBytes);
				}

				return postResult;
			}
			return null;

		}
	}

	/**
	 * Shares Code -1 with exceptionResponse, so callers can tell a missing connection from a
	 * failed request only by Msg.
	 */
	private JSONObject connectFailedResponse() {
		JSONObject error = null;
		try {
			error = new JSONObject();
			error.put("Code", "-1");
			error.put("Msg", "网络连接失败，请检查网络(-1)");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}

	private JSONObject errorResponse() {
		return exceptionResponse("");
	}

	private static JSONObject exceptionResponse(String exception) {
		JSONObject error = null;
		try {
			error = new JSONObject();
			error.put("Code", "-1");
			// A non-empty argument is appended in parentheses, e.g. "500" adds "(500)";
			// errorResponse's empty string adds nothing.
			error.put("Msg", "网络异常，请稍后重试 (-1)" + (!TextUtils.isEmpty(exception) ? "(" + exception + ")" : ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}

	/**
	 * 超时提示信息
	 */
	private JSONObject timeoutResponse() {
		// Code -2 sets timeouts apart from the -1 errors built by the other helpers.
		JSONObject error = null;
		try {
			error = new JSONObject();
			error.put("Code", "-2");
			error.put("Msg", "网络超时，请重试-2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}

}
