/*
 * Signs a user in through SaSDKManager and reports the result to an ILoginResultCallback.
 * signInUnSMP copies credentials from a LoginBean, and startSignIn generates a fresh state and
 * code verifier and hands a request Bundle to SaSDKManager, with this object as the listener. The
 * reply reaches handleResponse, which either gives the auth code, server URLs and verifier to the
 * caller as a JSON string, or exchanges them itself through SdkMainAccount.samLogin. A successful
 * exchange then runs the privacy dialog and the real-name guide before reporting success.
 * Per-login state lives in fields of the single instance, so a second signInUnSMP before the reply
 * overwrites the callback and the verifier.
 */
package com.samsung.sdk.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybebex.app.signin.sasdk.core.SaSDKManager;
import com.sybebex.app.signin.sasdk.response.ISaSDKResponse;
import com.samsung.SdkConfig;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.authentactor.LoginBean;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.callback.ILoginResultCallback;
import com.samsung.interfaces.callback.INameAuthCallback;
import com.samsung.interfaces.callback.IUserProtocolDialogCallback;
import com.samsung.interfaces.network.protocol.response.ProtocolResponse;
import com.samsung.interfaces.network.protocol.response.SamLoginResp;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.interfaces.network.protocol.schemas.RNAStatusSchema;
import com.samsung.interfaces.network.protocol.schemas.UserSchema;
import com.samsung.interfaces.paycode.PaySdkCode;
import com.samsung.sdk.main.sasdk.MetaDataManager;
import com.samsung.sdk.main.sasdk.MyConstants;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.utils.DebugConfig;
import com.samsung.utils.Logger;
import com.samsung.utils.ToastUtils;
import com.samsung.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NonSamsungPhoneAccount implements ISaSDKResponse {

    private static final String TAG = NonSamsungPhoneAccount.class.getSimpleName();

    /**
     * Refetched on every startSignIn; this object registers itself on it as the response listener.
     */
    private MetaDataManager metaDataManager;

    /**
     * Kept from the last non-null LoginBean and sent both in the sign-in Bundle and in the
     * exchange JSON.
     */
    private String clientId;

    private String clientSecret;

    private static NonSamsungPhoneAccount instance = null;

    /**
     * state and codeVerifier are static and regenerated on every startSignIn, so a reply always
     * travels with the verifier of the newest sign-in.
     */
    private static String state = null;

    /**
     * Taken from SdkMainAccount on each signInUnSMP; it launches sign-in and hosts the loading
     * dialog, the guide dialogs and the debug toast.
     */
    private Activity activity;

    /**
     * Set to null by clearCallback after the first success or failure notice, so any later notice
     * for the same login is dropped.
     */
    public ILoginResultCallback mLoginCallback;

    /**
     * Chooses in handleResponse between returning raw sign-in data to the caller (false) and
     * running samLogin here (true).
     */
    private boolean isDirectLogin = false;

    /**
     * Only values 1 and 3 lead to success when the real-name guide has no data.
     */
    private int oauthType;

    /**
     * The same 50-character value goes into the sign-in Bundle and into the exchange JSON, so it
     * must not change between startSignIn and handleResponse.
     */
    private static String codeVerifier = null;

    /**
     * Passed to samLogin; it stays empty until a LoginBean supplies it.
     */
    private String sign = "";

    /**
     * Reused by requestSamLogin to carry the exchange JSON; cleared by clearCallback.
     */
    private LoginBean loginBean;

    /**
     * Lazily creates the shared instance; synchronized, so concurrent first calls get the same
     * object.
     */
    public static synchronized NonSamsungPhoneAccount getInstance() {
        if (instance == null) {
            instance = new NonSamsungPhoneAccount();
        }
        return instance;
    }

    /**
     * SdkMainAccount's mActivity must already be set, or startSignIn fails on activity. With a null
     * mLoginBean the credential fields keep whatever an earlier call left in them.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void signInUnSMP(LoginBean mLoginBean, ILoginResultCallback loginResultCallback) {
        // Read on every call, so dialogs for this login attach to whatever activity SdkMainAccount
        // holds at sign-in start.
        activity = SdkMainAccount.getInstance().mActivity;
        mLoginCallback = loginResultCallback;
        if (mLoginBean != null) {
            loginBean = mLoginBean;
            clientId = mLoginBean.getClient_ID();
            Logger.i(TAG, "clientId=" + clientId);
            clientSecret = mLoginBean.getClient_Secret();
            sign = mLoginBean.getSign();
            isDirectLogin = mLoginBean.isDirect();
            oauthType = mLoginBean.getOAuthType();
            Logger.d(TAG, "isDirectLogin:" + isDirectLogin);
        }
        startSignIn();
    }

    private void startSignIn() {
        Bundle callBackBundle = new Bundle();
        metaDataManager = MetaDataManager.getInstance();
        metaDataManager.setSaSDKResponseListener(this);
        // A new 20-character state and a new 50-character verifier are made per call; the state
        // goes both to MetaDataManager and into the Bundle.
        state = DeviceInfoUtils.randomString(20);
        codeVerifier = DeviceInfoUtils.randomString(50);
        Logger.i(TAG, "code_verifier generated");
        //设置state
        metaDataManager.setState(state);
        metaDataManager.setCurrentRequest(MyConstants.ServiceType.SIGNIN);
        //client_id
        callBackBundle.putString("client_id", clientId);
        //client_secret
        callBackBundle.putString("client_secret", clientSecret);
        //replaceable client ID
        callBackBundle.putString("replaceable_client_id", "");
        //physical address
        callBackBundle.putString("replaceable_device_physical_address_text", null);
        //设置redirect uri
        callBackBundle.putString("redirect_uri", "sasdk://saccount.auth.y641wdf6yk");
        // The login id and the scope are sent as empty strings rather than left out.
        callBackBundle.putString("ipt_login_id", "");
        callBackBundle.putString("scope", "");
        //设置state
        callBackBundle.putString("state", state);
        //设置code_verifier
        callBackBundle.putString("code_verifier", codeVerifier);
        callBackBundle.putString("replaceable_client_connect_yn", "N");
        // This object is passed as the response handler, so the reply arrives in
        // onResponseReceived.
        SaSDKManager.getInstance().signIn(activity.getApplicationContext(), activity, this, callBackBundle);
    }

    /**
     * <br>Description:Whether the device brand is Samsung.
     */
    public boolean isSAMobile() {
        // compareToIgnoreCase returning 0 means the strings are equal ignoring case, so "samsung"
        // and "Samsung" both match.
        if (android.os.Build.BRAND.compareToIgnoreCase("SAMSUNG") == 0) {
            Logger.d(TAG, "是三星手机.....");
            return true;
        } else {
            Logger.d(TAG, "非三星手机.....");
            return false;
        }
    }

    @Override
    public void onResponseReceived(Bundle bundle) {
        // Logs only the reply's keys, not its values, then delegates.
        Logger.d(TAG, "onResponseReceived-bundle" + bundle.keySet());
        handleResponse(bundle);
    }

    /**
     * A null bundle returns silently, so the caller gets no callback for that reply.
     */
    public void handleResponse(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String authCode = bundle.getString("auth_code");
        String apiServerUrl = bundle.getString("api_server_url");

        String authServerUrl = bundle.getString("auth_server_url");

        // A missing auth code and a missing auth server URL both fail with MSG_LOGIN_FAILD and the
        // same message; a missing api_server_url is passed on as null.
        if (TextUtils.isEmpty(authCode)) {
            notifyLoginFailed(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "获取anth_code失败");
            return;
        }
        //获取auth_server_url失败
        if (TextUtils.isEmpty(authServerUrl)) {
            notifyLoginFailed(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "获取anth_code失败");
            return;
        }
        // Non-direct mode: the caller gets the exchange fields as JSON under "jsonStrings" with an
        // empty access token, and runs the exchange itself.
        if (!isDirectLogin) {
            Map<String, String> paramsMap = new HashMap<>();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("cid", clientId);
                jsonObj.put("ckey", clientSecret);
                jsonObj.put("api_server_url", apiServerUrl);
                jsonObj.put("auth_server_url", authServerUrl);
                jsonObj.put("sa_type", "UN_SA_MP");
                jsonObj.put("physical_address", SdkConfig.getInstance().getShortDeviceId());
                jsonObj.put("code_verifier", codeVerifier);
                jsonObj.put("auth_code", authCode);
            } catch (JSONException e) {
                Logger.d(TAG, "传入accessToken参数时json转换失败");
                e.printStackTrace();
            }
            paramsMap.put("jsonStrings", jsonObj.toString());
            Logger.d(TAG, "getUserId Json is ready");
            mLoginCallback.onSuccess("", paramsMap);
            // On this path no activities are finished, unlike notifyLoginSuccess and
            // notifyLoginFailed.
            clearCallback();
        } else {
            requestSamLogin(apiServerUrl, authServerUrl, authCode, "UN_SA_MP");
        }
    }

    /**
     * Shows a loading dialog that the success and error callbacks both dismiss before deciding the
     * outcome.
     */
    private void requestSamLogin(String apiServerUrl, String authServerUrl, String authCode, String saType) {
        IPayLoadingDialog.showDialog(activity, ResourceHelper.getString(activity, "ipay_loading"));
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cid", clientId);
            jsonObj.put("ckey", clientSecret);
            jsonObj.put("api_server_url", apiServerUrl);
            jsonObj.put("auth_server_url", authServerUrl);
            jsonObj.put("sa_type", saType);
            jsonObj.put("physical_address", SdkConfig.getInstance().getShortDeviceId());
            jsonObj.put("code_verifier", codeVerifier);
            jsonObj.put("auth_code", authCode);
        } catch (JSONException e) {
            Logger.d(TAG, "传入accessToken参数时json转换失败");
            e.printStackTrace();
        }
        Logger.d(TAG, "getUserId Json is ready");
        // The exchange JSON travels to samLogin in the LoginBean's name field, so loginBean must
        // have been set by a signInUnSMP since the last clearCallback.
        loginBean.setName(jsonObj.toString());
        // The client id argument here comes from SdkConfig, not from the clientId field.
        SdkMainAccount.getInstance().samLogin(loginBean, SdkConfig.getInstance().clientId, sign, new RequestCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(JSONObject response) {
                IPayLoadingDialog.dismissDialog();
                // A response that cannot be decoded is handled like a network failure in the else
                // branch.
                final SamLoginResp samLoginResp = SamLoginResp.decodeJson(SamLoginResp.class, response);
                if (samLoginResp != null && samLoginResp.getmHeader().RetCode == 0) {
                    final UserSchema user = samLoginResp.getUserInfo();

                    // The auth schema is published before the user check, so it is pushed even
                    // when the login then fails for a null user.
                    CashierPricing.getInstance().notifyAuthSchema(samLoginResp.getAuthSchema());
                    //start Timer query user message;
                    if (samLoginResp.isQuery() && samLoginResp.getTime() > 0) {
                        NotificationTask.getInstance().startQuery(activity, samLoginResp.getTime());
                    }

                    // With a null user, the login fails with 100010.
                    if (user != null) {
                        CashierPricing.getInstance().notifyUserSchema(user);
                        guideUserPrivacy(samLoginResp);
                    } else {
                        Logger.d(TAG, TAG + "user == null");
                        notifyLoginFailed(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "登录异常");
                    }
                } else {
                    // With an undecodable response the code stays -1 and the network-unconnected
                    // text is used; otherwise the header's RetCode and ErrMsg are reported.
                    String tokenMsg;
                    int errorCode = -1;
                    if (samLoginResp != null) {
                        tokenMsg = samLoginResp.getmHeader().ErrMsg;
                        errorCode = samLoginResp.getmHeader().RetCode;
                    } else {
                        tokenMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                    }
                    notifyLoginFailed(errorCode + "", tokenMsg);
                    Logger.i(TAG, "samLogin失败" + response.toString());
                }
            }

            @Override
            public void onError(JSONObject error) {
                IPayLoadingDialog.dismissDialog();
                Logger.d(TAG, "三星账户获取userID失败" + error.toString());
                String tokenMsg = "";
                int errorCode = -1;
                // If Msg is missing, both values keep their defaults. If only Code is
                // missing, the message is kept and the code stays -1.
                try {
                    tokenMsg = error.getString("Msg");
                    errorCode = error.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty or missing Msg falls back to the network-unconnected text.
                if (TextUtils.isEmpty(tokenMsg)) {
                    tokenMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                }
                notifyLoginFailed(errorCode + "", tokenMsg);
            }

            public void dismissPD() {
                IPayLoadingDialog.dismissDialog();
            }
        });

    }

    /**
     * Only the agree callback continues the login; nothing else in this method reports an outcome.
     */
    private void guideUserPrivacy(SamLoginResp samLoginResp) {
        SdkGuideClass.guideUserPrivacyDialog(activity, samLoginResp.getGuideSchemaEx(), new IUserProtocolDialogCallback() {

            @Override
            public void onAgreeProtocol(ProtocolResponse protocolResponse) {
                //start Timer query user message;
                if (protocolResponse != null && protocolResponse.isQuery()) {
                    // If polling is already running, NotificationTask only extends its deadline
                    // rather than starting a second run.
                    NotificationTask.getInstance().startQuery(activity, protocolResponse.getTime());
                }
                final UserSchema user = samLoginResp.getUserInfo();
                final String userName = user.nName;
                final String accessToken = user.tempToken;
                // The map starts with an empty tokenMsg, the UID as samUserId and lName as
                // samUserName.
                final Map<String, String> backInfo = backInfo("", String.valueOf(user.UID), user.lName);
                RNAStatusSchema rnaStatusSchema = samLoginResp.getRnaStatusSchema();
                // authType and samUserEmail are added only when the response carries a real-name
                // status.
                if (rnaStatusSchema != null) {
                    backInfo.put("authType", String.valueOf(rnaStatusSchema.type));
                    backInfo.put("samUserEmail", user.nName);
                }
                guideRnaAuth(samLoginResp.getGuideSchema(), backInfo, userName, accessToken);

            }
        });
    }

    /**
     * Every outcome of the real-name guide ends in success with the temporary token, except
     * onNoGuideData with an unsupported oauthType and onAuthSuccess, which passes authInfo
     * instead.
     */
    private void guideRnaAuth(GuideSchema[] schemas, final Map<String, String> backInfo,
                              final String userName, final String accessToken) {
        SdkMainAloneFun.getInstance().guideRNA(activity, schemas, 1, new INameAuthCallback() {

            @Override
            public void onNoGuideData() {
                if (oauthType == 3 || oauthType == 1) {
                    notifyLoginSuccess(userName, accessToken, backInfo);
                } else {
                    Logger.d(TAG, "不支持的OauthType :" + oauthType);
                    notifyLoginFailed(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "登录异常");
                }
            }

            @Override
            public void onHasAuth() {
                notifyLoginSuccess(userName, accessToken, backInfo);
            }

            @Override
            public void onAuthException(String errInfo) {
                notifyLoginSuccess(userName, accessToken, backInfo);
            }

            @Override
            public void onAuthCancel(String errInfo) {
                notifyLoginSuccess(userName, accessToken, backInfo);
            }

            @Override
            public void onAuthSuccess(int authType, String authInfo) {
                // Overwrites any authType and samUserEmail set from the real-name status with the
                // values from the guide.
                backInfo.put("authType", String.valueOf(authType));
                backInfo.put("samUserEmail", userName);
                notifyLoginSuccess(userName, authInfo, backInfo);
            }

            @Override
            public void onAuthLater() {
                notifyLoginSuccess(userName, accessToken, backInfo);
            }
        });
    }

    /**
     * Builds a new map with tokenMsg, samUserId and samUserName on every call, so callers can add
     * keys freely.
     */
    public Map<String, String> backInfo(String tokenMsg, String samUserId, String samUserName) {
        Map<String, String> backMap = new HashMap<>();
        backMap.put("tokenMsg", tokenMsg);
        backMap.put("samUserId", samUserId);
        backMap.put("samUserName", samUserName);
        return backMap;
    }

    /**
     * Does nothing once the callback is cleared, so activities are finished only for the first
     * reported outcome.
     */
    private void notifyLoginSuccess(String userName, String accessToken, Map<String, String> backInfo) {
        if (mLoginCallback != null) {
            // The confirmation toast appears only in debug builds.
            if (DebugConfig.DEBUG) {
                ToastUtils.showCentered(activity.getApplicationContext(), "您好,您的三星账号," + userName + ",登录成功");
            }
            mLoginCallback.onSuccess(accessToken, backInfo);
            clearCallback();
            //登录成功，finish无用Activity。
            ActivityManager.getInstance().finishAllActivity();
        }
    }

    /**
     * 登录失败回调
     */
    private void notifyLoginFailed(String errorCode, String errorMsg) {
        // Activities are finished even when the callback was already cleared.
        if (mLoginCallback != null) {
            mLoginCallback.onFaild(errorCode, errorMsg);
            clearCallback();
        }
        //登录失败，finish无用Activity。
        ActivityManager.getInstance().finishAllActivity();
    }

    /**
     * Credentials, sign, state and verifier survive here, so a later signInUnSMP with a null
     * LoginBean reuses them.
     */
    private void clearCallback() {
        mLoginCallback = null;
        loginBean = null;
    }
}
