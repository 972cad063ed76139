/*
 * Sends the popup notice request to a server and returns the parsed JSON reply through a
 * JsonCallback on the main thread. requestPopup packs the path, body and callback into
 * RequestParams and runs a PopupRequestTask. The task checks connectivity before starting, then
 * builds and encrypts the body and posts it, falling back across three fixed addresses. It stores
 * either a success or an error JSON object on the params, and onPostExecute passes it to onSuccess
 * or onFailure.
 */
package com.samsung.sdk.notice.net.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.samsung.sdk.notice.NoticeContext;
import com.samsung.utils.Logger;
import com.samsung.sdk.notice.http.HttpClient;
import com.samsung.sdk.notice.http.JsonCallback;
import com.samsung.sdk.notice.net.config.ConfigStore;
import com.samsung.sdk.notice.net.request.base.RequestBase;
import com.samsung.sdk.notice.net.request.popup.request.PopupRequest;
import com.samsung.utils.Base64Util;
import com.samsung.sdk.notice.util.DeviceInfo;
import com.samsung.sdk.notice.util.security.ErrorCodeException;
import com.samsung.sdk.notice.util.security.SecurityCodeBody;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告相关接口
 */
public class NoticeApi {
	
	private static final String TAG = NoticeApi.class.getSimpleName();
	
	private static NoticeApi INSTANCE = new NoticeApi();
	/**
	 * Shared by all tasks and kept between requests. After a fallback, later requests start at
	 * that fallback address until all three fail and the index resets to 0.
	 */
	private static int sRetryIndex = 0;// 备用IP 索引

	
	private NoticeApi(){

	}
	
	public static synchronized NoticeApi getInstance(){
		return INSTANCE;
	}


	/**
	 * 【SDK请求】请求公告弹窗信息
	 * @param request
	 * @param callback
     */
	public void requestPopup(PopupRequest request, JsonCallback callback){
		// Uses the default serial executor, so popup requests run one at a time.
		new PopupRequestTask(new RequestParams("/v4.1/notice/popup/inout", request, callback)).execute();
	}
	
	/**
	 * 构造网络异常（-1）
	 */
	private JSONObject buildNetworkErrorJson() {
		// Returns null only if a put fails; onPostExecute then sends the generic exception JSON
		// instead.
		JSONObject obj = null;
        try {
			obj = new JSONObject();
			obj.put("Code", "-1");
	        obj.put("Msg", "网络连接失败，请检查网络(-1)");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return obj;
	}
	
	/**
	 * 构造代码异常（-1）
	 */
	private static JSONObject buildExceptionJson() {
		JSONObject obj = null;
        try {
			obj = new JSONObject();
			obj.put("Code", "-1");
	        obj.put("Msg", "网络异常，请稍后重试(-1)");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return obj;
	}
	
	@SuppressLint("NewApi")
	private class PopupRequestTask extends BaseAsyncTask<Void, Void, Void>{
		private RequestParams params;
		private boolean netConnected = false;
		
		private byte[] publicKey = Base64Util.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/T3kyp0u9Cu7o0LbvUPYIrTB7DPVJPemrTC/sINVGvKM6vo1Z2F3eSRcfS1Sl+pQKHIkI6h1rLTl98+Alomod8ouwThIrfUnkOGmbO8mm5KY3UspVHF4WyHD3kekfY7+6XirG4Iy8+MUcHlIcIDo1jyhehlKqGNZNJBbk8HPK9QIDAQAB");
		/**
		 * Used by doPost both to encrypt the request and to decrypt the reply; it is built once
		 * for each task.
		 */
		private SecurityCodeBody cipher = new SecurityCodeBody(29, publicKey);
		
		public PopupRequestTask(RequestParams params){
			super();
			this.params = params;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Connectivity is sampled on the calling thread before the background work starts.
			// Note that onComplete fires here, before the request is sent.
			netConnected = DeviceInfo.isNetworkConnected(NoticeContext.getInstance().getContext());
			if(params.callback != null)
				params.callback.onComplete();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			//判断是否有网络
			Logger.debug(TAG, "网络状态netConnect = " + netConnected);
			// Without a network no request is made, and the callback receives this error JSON
			// through onFailure.
			if (!netConnected) {
				Logger.info(TAG, "--未联网--");
				this.params.successJson = null;
				JSONObject networkErrorJson = buildNetworkErrorJson();
				this.params.errorJson = networkErrorJson;
				return null;
			}
			String result = null;
			boolean retry = false;// 是否重试
			// getVersion supplies the retry count, which is 1, so a reply without Code gets at
			// most two attempts in all.
			int retriesLeft = ConfigStore.getInstance().getVersion();// 剩余重试次数
			do {
				retry = false;
				try{
					result = this.params.body.buildRequestBody();
					String url = this.params.path;
					String response = requestWithFallback(url, result, true);
					Logger.infoWithData(TAG, "doInBackground响应数据", response);
					
					JSONObject json = null;
					// A reply counts as success whenever it is non-empty JSON with a Code field,
					// whatever the Code value is. A reply that is not valid JSON throws and is
					// handled by the generic catch.
					if(!TextUtils.isEmpty(response) && (json = new JSONObject(response)) != null && json.has("Code")){
						this.params.successJson = json;//后台返回Json串
						break;
					}
					// Traced with a count of 1: the first bad reply retries and drops the count to
					// 0, and a second bad reply ends here.
					if(retriesLeft <= 0){
						this.params.errorJson = buildExceptionJson();

						break;
					}
					//请求失败后重试
					retry = true;
					retriesLeft-=1;
				}catch(ErrorCodeException e){
					Logger.error(TAG, e.toString());
					logException(e);
				} catch(Exception e){
					logException(e);
				}
				
			}while(retry);
			return null;
		}
		
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(params != null && params.callback != null){
				// Success takes priority over error. When neither was set, a fresh exception JSON
				// is sent.
				if(params.successJson != null){//执行成功
					params.callback.onSuccess(params.successJson);
				}else if(params.errorJson != null){//执行异常
					params.callback.onFailure(params.errorJson);
				}else{
					params.successJson = null;
					params.callback.onFailure(buildExceptionJson());
				}
			}	
		}

		/**
		 * 按主域名、备用域名、备用IP的顺序拼接地址并发送请求
         */
		private String requestWithFallback(String path, String data, boolean encrypt) {
			//URL组装
			String url = "";
			// Index 0 and any unexpected value use the primary host, 1 uses the backup host and 2
			// uses the fixed IP.
			switch (sRetryIndex) {
			case 0:
				url = "https://api1.notice.example" + path;
				break;
			case 1:
				url = "http://api2.notice.example:9081" + path;
				break;
			case 2:
				url = "http://203.0.113.15:9081" + path;
				break;
			default:
				url = "https://api1.notice.example" + path;
				break;
			}
			// An empty body skips the request and returns null, which the caller treats as a bad
			// reply.
			if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(data)){
				String result = "";
				try {
					byte[] postContent = data.getBytes("UTF-8");
					result = doPost(url, postContent, encrypt);//数据通过密文返回
				} catch (UnknownHostException unkown) {
					// Only an unknown host moves on to the next address. Once index 2 fails, the
					// index resets to 0 and the method gives up with null, so the recursion is at
					// most three calls deep.
					sRetryIndex = sRetryIndex + 1;
					if (sRetryIndex > 2) {
						Logger.debug(TAG, "~~~备用域名+备用IP都已经使用过仍然无法使用~~~~~");
						logException(unkown);
						sRetryIndex = 0;// 下次从主域名重新开始
						result = null;
						return result;
					}
					result = requestWithFallback(path, data, encrypt); // 访问备用域名
				} catch (Exception e) {
					logException(e);
					result = null;
				}
				return result;
			}
			return null;
		}

		private void logException(Exception exception) {
			Logger.error(TAG, "==================================");
			StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw, true);
		    exception.printStackTrace(pw);
		    String errorLog = sw.toString();
		    Logger.error(TAG, "HttpConnection.doPost() Exception " + errorLog);
			Logger.error(TAG, "==================================");
			exception.printStackTrace();
		}

		private String doPost(String url, byte[] data, boolean isEncrypted) throws Exception {
			// Returns null for an empty URL or empty data.
			if (!TextUtils.isEmpty(url) && data != null && data.length > 0) {
				if (isEncrypted) {
					byte[] encryptedData = cipher.encrypt(data);
					byte[] encryptedResponse = HttpClient.post(url, encryptedData, true);
					byte[] decryptedResponse = cipher.decrypt(encryptedResponse);
					// The decrypted reply is turned into a string with the platform's default
					// charset, while the request was encoded as UTF-8.
					return new String(decryptedResponse);
				} else {
					byte[] response = HttpClient.post(url, data, false);
					return new String(response);
				}
			}
			return null;
		}
	} 
	
	/**
	 * A mutable holder shared between threads: doInBackground writes successJson or errorJson, and
	 * onPostExecute reads them on the main thread.
	 */
	private static class RequestParams {
    	public String path;
        public RequestBase body;
        public JsonCallback callback;
        public  JSONObject successJson;
        public  JSONObject errorJson;
        
        public RequestParams(String path, RequestBase body, JsonCallback callback) {
            this.path = path;
            this.body = body;
            this.callback = callback;
        }
    }
	


}
