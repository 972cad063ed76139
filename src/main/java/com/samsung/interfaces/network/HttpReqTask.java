/*
 * Sends payment requests to a server as background tasks and reports each outcome to a
 * RequestCallback on the main thread. Each public method pairs a request with an endpoint path in
 * a Param and runs a new IAppPayTask. The task checks connectivity in onPreExecute, then in
 * doInBackground it serializes, encrypts, posts and decrypts the request, retrying replies that
 * are empty or lack "Code". Finally it calls the callback's onPostExecute with the reply JSON or
 * onError with a built error JSON. A static host index, shared by all tasks, picks the base URL
 * and advances when a host cannot be resolved.
 */
package com.samsung.interfaces.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.SdkConfig;
import com.samsung.sdk.notice.http.HttpClient;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.Cryptor.RSAConfig;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.network.framwork.Request;
import com.samsung.interfaces.network.protocol.request.ActivityCouponReq;
import com.samsung.interfaces.network.protocol.request.BegSessionRequest;
import com.samsung.interfaces.network.protocol.request.ConfirmCashCouponReq;
import com.samsung.interfaces.network.protocol.request.MsgQueryReq;
import com.samsung.interfaces.network.protocol.request.NameAuthRequest;
import com.samsung.interfaces.network.protocol.request.ObtainCardPaymentReq;
import com.samsung.interfaces.network.protocol.request.PayOrderReq;
import com.samsung.interfaces.network.protocol.request.PayReportReq;
import com.samsung.interfaces.network.protocol.request.PersonCenterOpReq;
import com.samsung.interfaces.network.protocol.request.ProtocolRequest;
import com.samsung.interfaces.network.protocol.request.QueryCashCouponReq;
import com.samsung.interfaces.network.protocol.request.QueryRechargeTypeReq;
import com.samsung.interfaces.network.protocol.request.QueryReq;
import com.samsung.interfaces.network.protocol.request.QueryRuleInfoReq;
import com.samsung.interfaces.network.protocol.request.SamCouponReq;
import com.samsung.interfaces.network.protocol.request.SamInfoReq;
import com.samsung.interfaces.network.protocol.request.SamLoginReq;
import com.samsung.interfaces.network.protocol.request.SendSmsCodeReq;
import com.samsung.interfaces.paycode.PaySdkCode;
import com.samsung.sdk.notice.util.security.ErrorCodeException;
import com.samsung.sdk.notice.util.security.SecurityCodeBody;
import com.samsung.utils.Base64Util;
import com.samsung.utils.Logger;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.DeviceInfoUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqTask {
    private static final String TAG = HttpReqTask.class.getSimpleName();

    /**
     * Base URLs chosen by sHostIndex values 0, 1 and 2 in sendWithFallback. When SERVER_PROPERTY
     * is set, it replaces all three.
     */
    private static final String IAPP_URL_A = "https://primary.pay.example";
    private static final String IAPP_URL_B = "http://backup.pay.example:9081";
    private static final String IAPP_URL_C = "http://203.0.113.15:9081";
    // Settings: when set, the server base URL (for all three hosts) and the server's RSA public key (Base64).
    private static final String SERVER_PROPERTY = "sdk.server.url";
    private static final String KEY_PROPERTY = "sdk.server.publicKey";

    /**
     * Created eagerly when the class loads, so getInstance always returns the same instance.
     */
    private static HttpReqTask _self = new HttpReqTask();
    /**
     * Holds only the most recent coupon-list task; a new query overwrites the reference without
     * cancelling the earlier task.
     */
    private IAppPayTask mCashCouponTask;

    private HttpReqTask() {
    }

    //当前使用的域名标志
    private static int sHostIndex = 0;

    public static synchronized HttpReqTask getInstance() {
        return _self;
    }

    /**
     * Like most methods here, this uses the default serial executor, so requests from this class
     * run one after another.
     */
    public void begSession(BegSessionRequest req, RequestCallback callback) {
        Param pam = new Param("/v4.1/trans/mpricing", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void sendSmsCode(SendSmsCodeReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/rna/telcode", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    /**
     * A null bean is ignored without calling the callback. Charge orders go to the recharge
     * endpoint and all others to the pay endpoint.
     */
    public void order(OrderBean bean, RequestCallback callback) {
        if (bean == null) {
            return;
        }

        PayOrderReq req = new PayOrderReq(bean);
        if (bean.isCharge()) {
            orderCharge(req, callback);
        } else {
            orderPay(req, callback);
        }
    }


    public void samLogin(SamLoginReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/oauth/login", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void getSamInfo(SamInfoReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/oauth/get_SA_client_info", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void orderPay(PayOrderReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/trans/mpay", req, callback);

        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void payReport(PayReportReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/pay_report", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        // On API 11 and later, this uses the platform AsyncTask pool instead of the serial
        // default, so a report does not wait behind other queued requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Passes a null callback; onPreExecute and onPostExecute check the listener for null, so the
     * report's reply is ignored.
     */
    public void payReport(String msg, OrderBean bean) {
        PayReportReq report = new PayReportReq(msg, bean);
        payReport(report, null);
    }

    public void queryPay(QueryReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/trans/qr", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }


    public void orderCharge(PayOrderReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/rechr/pay", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void queryCharge(QueryReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/rechr/qr", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void updatePayCardInfo(ObtainCardPaymentReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/cards", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void updateChargeCardInfo(ObtainCardPaymentReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/rechr/cards", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void queryChargeList(QueryRechargeTypeReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/rechr/ls_union", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void getNameAuth(NameAuthRequest req, RequestCallback callback) {
        Param pam = new Param("/v4.1/rna/up", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void getPersonCenterOp(PersonCenterOpReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/u/op-ls", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void confirmCashCoupon(ConfirmCashCouponReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/coup/confirm", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }


    public void queryCashCouponList(QueryCashCouponReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/coup/lsnew", req, callback);
        mCashCouponTask = new IAppPayTask(pam);
        mCashCouponTask.execute();
    }

    /**
     * Cancels only a task that is running and not already cancelled, interrupting its thread, and
     * clears the reference in every case. IAppPayTask does not override onCancelled, so a
     * cancelled task's callback receives neither onPostExecute nor onError.
     */
    public void queryCashCouponCancle() {
        if (mCashCouponTask != null && !mCashCouponTask.isCancelled() && mCashCouponTask.getStatus() == BaseIAppAsyncTask.Status.RUNNING) {
            mCashCouponTask.cancel(true);
            Logger.info(TAG, "----查询现金券列表异步线程取消-------");
        }
        mCashCouponTask = null;
    }

    public void queryRuleInfo(QueryRuleInfoReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/coup/ruleinfo", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void verifySamCoupon(SamCouponReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/coup/redeem", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void queryUserMsg(MsgQueryReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/u/msgqr", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void protocol(ProtocolRequest req, RequestCallback callback) {
        Param pam = new Param("/v4.1/u/protocol", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    public void queryActCoupList(ActivityCouponReq req, RequestCallback callback) {
        Param pam = new Param("/v4.1/coup/lsact", req, callback);
        IAppPayTask task = new IAppPayTask(pam);
        task.execute();
    }

    /**
     * One task per request. Its Param carries the inputs and also collects the response or error
     * for the main-thread callback.
     */
    @SuppressLint("NewApi")
    private class IAppPayTask extends BaseIAppAsyncTask<Void, Void, Void> {

        /**
         * Written on the calling thread in onPreExecute and read on the pool thread in
         * doInBackground. The executor submission between these two steps makes the value visible.
         */
        private boolean netConnected = false;
        private Param params;
        /**
         * Decoded for each task instance from the property, or from the embedded default when the
         * property is unset.
         */
        private byte[] publicKey = Base64Util.decode(System.getProperty(KEY_PROPERTY, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/T3kyp0u9Cu7o0LbvUPYIrTB7DPVJPemrTC/sINVGvKM6vo1Z2F3eSRcfS1Sl+pQKHIkI6h1rLTl98+Alomod8ouwThIrfUnkOGmbO8mm5KY3UspVHF4WyHD3kekfY7+6XirG4Iy8+MUcHlIcIDo1jyhehlKqGNZNJBbk8HPK9QIDAQAB"));
        private SecurityCodeBody cryptor = new SecurityCodeBody(29, publicKey);

        public IAppPayTask(Param params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Connectivity is checked once, before submission; a task that starts offline never
            // touches the network and reports the connect-failed error.
            netConnected = DeviceInfoUtils.isNetworkConnected(SdkConfig.getInstance().getContext());
            if (params.listener != null) {
                params.listener.onPreExecute();
            }
        }


        @Override
        protected Void doInBackground(Void... p) {

            Logger.debug(TAG, "网络状态netConnect = " + netConnected);
            if (netConnected == false) {
                Logger.info(TAG, "--未联网--");
                params.rspJson = null;
                params.rspErr = buildConnectFailedJson();
            } else {
                boolean repeatNet = false;
                // Retry budget: if getRepeatTimes returns 2, an empty or Code-less reply is
                // retried, giving at most three attempts.
                int canRepeatNet = RSAConfig.instance().getRepeatTimes();
                do {
                    repeatNet = false;
                    try {
                        // The request is serialized again on every attempt.
                        String postData = params.req.execute();
                        String result = sendWithFallback(params.module, postData, true);
                        Logger.info(TAG, "doInBackground响应数据" + result);
                        JSONObject mainjson = null;
                        // Only a non-empty reply that parses as JSON and has "Code" is accepted.
                        // The error JSONs returned by sendWithFallback also carry "Code", so they
                        // are delivered through onPostExecute, not onError. Text that is not JSON
                        // throws JSONException, is reported by the catch below, and ends the loop.
                        if (!TextUtils.isEmpty(result)
                                && (mainjson = new JSONObject(result)) != null
                                && mainjson.has("Code")) {
                            repeatNet = false;
                            params.rspJson = mainjson;
                        } else {
                            if (canRepeatNet > 0) {
                                repeatNet = true;
                                canRepeatNet--;
                            } else {
                                repeatNet = false;
                                params.rspErr = buildNetworkErrorJson();
                            }
                        }
                    } catch (ErrorCodeException e) {
                        Logger.info(TAG, e.toString());
                        reportException(e);
                    } catch (Exception e) {
                        reportException(e);
                    }
                } while (repeatNet);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (params != null && params.listener != null) {
                if (params.rspJson != null) {
                    params.listener.onPostExecute(params.rspJson);
                } else if (params.rspErr != null) {
                    params.listener.onError(params.rspErr);
                } else {
                    params.rspJson = null;
                    params.listener.onError(buildNetworkErrorJson());
                }
            }
        }

        /**
         * Reads the shared host index once, builds the URL and posts. On UnknownHostException it
         * advances the index and calls itself again: host 0 fails and moves to 1, 1 fails and
         * moves to 2, and 2 fails, resets to 0 and returns the network-error JSON. Only the task
         * whose snapshot still matches advances the index, so concurrent failures on one host move
         * it once.
         */
        private String sendWithFallback(String module, String sendString, boolean useRSAEncode) {
            String result = "";
            String actionUrl;
            int hostIndex = sHostIndex;
            switch (hostIndex) {
                case 0: {
                    actionUrl = System.getProperty(SERVER_PROPERTY, IAPP_URL_A) + module;
                    break;
                }
                case 1: {
                    actionUrl = System.getProperty(SERVER_PROPERTY, IAPP_URL_B) + module;
                    break;
                }
                case 2: {
                    actionUrl = System.getProperty(SERVER_PROPERTY, IAPP_URL_C) + module;
                    break;
                }
                default: {
                    actionUrl = System.getProperty(SERVER_PROPERTY, IAPP_URL_A) + module;
                    break;
                }
            }
            // An empty body returns null; doInBackground treats this as an empty reply and retries
            // while its budget lasts.
            if (TextUtils.isEmpty(actionUrl) || TextUtils.isEmpty(sendString)) {
                return null;
            }
            try {
                result = postEncrypted(actionUrl, sendString.getBytes("UTF-8"), useRSAEncode);
            } catch (UnknownHostException e) {
                //域名失效,使用备用域名;同时失败的请求只换一次,都失败后下次从首个域名开始
                synchronized (HttpReqTask.class) {
                    if (sHostIndex == hostIndex) {
                        sHostIndex = hostIndex < 2 ? hostIndex + 1 : 0;
                    }
                }
                if (hostIndex >= 2) {//域名+ip访问过一次均失败了
                    Logger.debug(TAG, "~~~备用域名+备用IP都已经使用过仍然无法使用~~~~~");
                    reportException(e);
                    return buildNetworkErrorJson().toString();
                } else {
                    return sendWithFallback(module, sendString, useRSAEncode);
                }
            } catch (SocketTimeoutException e) {
                Logger.info(TAG, "SocketTimeoutException doAutoWapSend:" + e.toString());
                // A timeout returns the timeout JSON text; doInBackground accepts it because it
                // contains "Code".
                return buildTimeoutJson() != null ? buildTimeoutJson().toString() : "";
            } catch (HttpClient.HttpStatusException e) {
                Logger.info(TAG, "Exception doAutoWapSend:" + e.toString());
                // An HTTP status error returns the network-error JSON with the exception message
                // appended in parentheses.
                return buildNetworkExceptionJson(e.getMessage()).toString() != null ? buildNetworkExceptionJson(e.getMessage()).toString() : "";
            } catch (Exception e) {
                reportException(e);
                return buildNetworkErrorJson().toString();
            }
            return result;
        }

        /**
         * Logs the full stack trace and sends it as the "msg" value of an "http_exception"
         * statistics event.
         */
        private void reportException(Exception e) {
            // 打印堆栈信息
            Logger.info(TAG, "==================================");
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter, true);
            e.printStackTrace(printWriter);
            String ex = stringWriter.toString();
            Logger.info(TAG, "HttpConnection.doPost() Exception "
                    + ex);
            Logger.info(TAG, "==================================");
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<String,String>();
            map.put("msg", ex);
            PayStatistics.logEvent("http_exception", map);
        }

        /**
         * Returns null for an empty URL or body. With needRSA, the body is encrypted, posted with
         * the flag set, and the reply is decrypted; either way the bytes become a String in the
         * platform default charset.
         */
        private String postEncrypted(String url, byte[] data, boolean needRSA) throws Exception {
            String resultStr = null;
            if (TextUtils.isEmpty(url) || data == null || data.length <= 0) {
                return resultStr;
            }
            byte[] rsp = null;
            if (needRSA) {
                byte[] result;
                byte[] encryptedData = cryptor.encrypt(data);
                result = HttpClient.post(url, encryptedData, true);
                byte[] decryptedRsp = cryptor.decrypt(result);
                resultStr = new String(decryptedRsp);
            } else {
                rsp = HttpClient.post(url, data, false);
                resultStr = new String(rsp);
            }
            return resultStr;
        }

    }

    /**
     * Each builder returns null only if a put throws JSONException. This one and the generic error
     * store the code constant as is, while the timeout builder stores its code as a string.
     */
    private JSONObject buildConnectFailedJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("Code", PaySdkCode.RET_CODE_NETWORK_EXCEPTION);
            json.put("Msg", "网络连接失败，请检查网络 (-1)");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject buildNetworkErrorJson() {
        return buildNetworkExceptionJson("");
    }

    /**
     * An empty or null msg adds nothing; a msg of "x" appends "(x)" after the fixed text.
     */
    private static JSONObject buildNetworkExceptionJson(String msg) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("Code", PaySdkCode.RET_CODE_NETWORK_EXCEPTION);
            json.put("Msg", "网络异常，请稍后重试 (-1)" + (TextUtils.isEmpty(msg) ? "" : ("(" + msg + ")")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject buildTimeoutJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("Code", String.valueOf(PaySdkCode.RET_CODE_NETWORK_TIME_OUT));
            json.put("Msg", "网络超时，请重试 (" + String.valueOf(PaySdkCode.RET_CODE_NETWORK_TIME_OUT) + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Input fields are set by the constructor. rspJson and rspErr are filled on the pool thread by
     * doInBackground and read on the main thread by onPostExecute.
     */
    private static class Param {
        public String module;
        public Request req;
        public RequestCallback listener;
        public JSONObject rspJson;
        public JSONObject rspErr;

        public Param(String module, Request req, RequestCallback listener) {
            super();
            this.module = module;
            this.req = req;
            this.listener = listener;
        }
    }
}
