/*
 * Signs the user in through an external account app and reports the result to the
 * ILoginResultCallback held by SdkMainAccount. onCreate reads a LoginBean from the intent.
 * Permission checks then choose either the external app's flow or
 * NonSamsungPhoneAccount.signInUnSMP. On the external path, onActivityResult continues the chain
 * by request code: 100000 for the sign-in popup, 9999 for the agreement page and 1 for the token
 * request. It ends either by returning the token data directly or by a server login followed by
 * privacy and real-name guides. Most outcomes go through finishLogin, finishWithError or
 * finishCanceled, which clear the callback and close every activity registered with
 * ActivityManager.
 */
package com.samsung.sdk.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.SdkConfig;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.activity.BaseActivity;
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
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.DebugConfig;
import com.samsung.utils.DeviceInfoUtils;
import com.samsung.utils.Logger;
import com.samsung.utils.PermissionUtils;
import com.samsung.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungAccountActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller must put the serializable LoginBean; without it
     * onCreate fails at once with the login-failed code.
     */
    public static final String LOGIN_BEAN = "LOGIN_BEAN";
    private int oauthType;
    private LoginBean loginBean;
    /**
     * Copied from LoginBean.isDirect(). When false, the token result is handed straight back as
     * JSON; when true, requestSamLogin runs a server login first.
     */
    private boolean directLogin = false;

    private String clientId;                    //应用的授权码
    private String clientSecret;                //应用的秘钥
    public static final String APPID = "APPID";
    private ILoginResultCallback loginCallback; //登陆回调
    
    /**
     * Registered in onStart and unregistered in onDestroy; it catches the token broadcast sent on
     * the older token path.
     */
    private GetSamsungTokenReceiver tokenReceiver;
    /**
     * Static so the static nested receiver can write it. showPrivacyGuide reads it later as
     * "tokenMsg", so its value is shared by all instances.
     */
    private static String accessToken;

    /**
     * Compared with the installed sign-in package's versionCode. At or above it, the token is
     * requested with startActivityForResult; below it, by broadcast.
     */
    public static final int SUPPORT_NEW_INTERFACE_OF_SAMSUNGACCOUNT_VERSION = 150200;
    /**
     * Starts empty and is replaced by LoginBean.getSign(); it is passed unchanged to samLogin.
     */
    private String sign = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A restored instance whose saved state holds true under "isCreated" closes at once. It
        // does not restart the flow or touch the callback.
        if (bundle != null && bundle.getBoolean("isCreated")) {
            Logger.i("", "SamsungAccountActivity=======内存异常==========");
            finish();
            return;
        }
        // Registering here is what lets ActivityManager.finishAllActivity close this screen on
        // every finish path.
        ActivityManager.getInstance().addActivity(this);
        loginBean = (LoginBean) getIntent().getSerializableExtra(LOGIN_BEAN);
        // The callback comes from the SdkMainAccount singleton, not from the intent. onDestroy
        // calls SdkMainAccount.destroy after it is used.
        loginCallback = SdkMainAccount.getInstance().loginCallback;
        if (loginBean != null) {
            clientId = loginBean.getClient_ID();
            Logger.e("SamsungAccountActivity", "clientId=" + clientId);
            clientSecret = loginBean.getClient_Secret();
            sign = loginBean.getSign();
            directLogin = loginBean.isDirect();
            oauthType = loginBean.getOAuthType();
            Logger.i("SamsungAccountActivity","isDirectLogin:" + directLogin);
            checkPermissionsAndSignIn();
        } else {
            finishWithError(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD),"参数错误");
        }
    }

    @SuppressLint("NewApi")
    private void checkPermissionsAndSignIn() {
        // Three cases. An M+ device running an app that targets M+ uses runtime permissions. An M+
        // device with an app targeting below M uses app-op checks. Older devices skip checks. In
        // each case isSAMobile picks the external app flow or signInUnSMP.
        // onRequestPermissionsResult re-enters here after each grant, so missing permissions are
        // asked for one per pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上的手机
            if (DeviceInfoUtils.getTargetSdkVersion(this) >= Build.VERSION_CODES.M) {
                //SM的手机需要判断 2个
                if (NonSamsungPhoneAccount.getInstance().isSAMobile()) {
                    requestAccountPermissions();
                } else {
                    requestPhoneStatePermission();
                }
            } else {
                if (NonSamsungPhoneAccount.getInstance().isSAMobile()) {
                    checkLegacyPermissions();
                } else {
                    checkLegacyPhonePermission();
                }
            }
        } else {//6.0以下的手机不需要
            if (NonSamsungPhoneAccount.getInstance().isSAMobile()) {
                launchSignInPopup();
            } else {
                // This activity then finishes without calling the callback itself; reporting on
                // this path is left to signInUnSMP, which receives the same bean and callback.
                NonSamsungPhoneAccount.getInstance().signInUnSMP(loginBean, loginCallback);
                finish();
            }
        }
    }

    /**
     * 在6.0及以上获取账户权限
     */
    private void requestAccountPermissions() {
        // Asks for one permission at a time with request code 110. Once GET_ACCOUNTS is granted,
        // the re-entry from onRequestPermissionsResult reaches the READ_PHONE_STATE check.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.GET_ACCOUNTS)) {// 1. 先判断有没有相应权限
            PermissionUtils.requestPermission(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 110);
        } else {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {//2. 先判断READ_PHONE_STATE 权限是否获取
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 110);
            } else {
                if (NonSamsungPhoneAccount.getInstance().isSAMobile()) {
                    launchSignInPopup();
                } else {//非SM的手机不需要后面的判断了 走的注册
                    NonSamsungPhoneAccount.getInstance().signInUnSMP(loginBean, loginCallback);
                    finish();
                }
            }
        }
    }

    /**
     * 判断是否具有READ_PHONE_STATE权限
     */
    private void requestPhoneStatePermission() {
        // The non-popup path needs only READ_PHONE_STATE before handing off to signInUnSMP.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {//2. 先判断READ_PHONE_STATE 权限是否获取
            PermissionUtils.requestPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 110);
        } else {
            NonSamsungPhoneAccount.getInstance().signInUnSMP(loginBean, loginCallback);
            finish();
        }
    }

    private void checkLegacyPermissions() {
        // Apps targeting below M on an M+ device get no runtime prompt, so the app-op modes are
        // read instead. Both ops must be MODE_ALLOWED, otherwise the settings dialog is shown.
        if (PermissionUtils.checkAppOp(this, 62) == AppOpsManager.MODE_ALLOWED &&
                PermissionUtils.checkAppOp(this, 51) == AppOpsManager.MODE_ALLOWED) {
            launchSignInPopup();
        } else {
            showPermissionDialog();
        }
    }

    private void checkLegacyPhonePermission() {
        // The non-popup path checks just one of the two app ops used on the popup path.
        if (PermissionUtils.checkAppOp(this, 51) == AppOpsManager.MODE_ALLOWED) {
            NonSamsungPhoneAccount.getInstance().signInUnSMP(loginBean, loginCallback);
            finish();
        } else {
            showPermissionDialog();
        }
    }

    /**
     * 弹出三星授权界面
     */
    @SuppressLint("NewApi")
    private void launchSignInPopup() {
        Logger.i("SamsungAccountActivity", "[clientId=" + clientId + "],");
        AccountManager mAccountManager = AccountManager.get(this);
        // Any existing account of the sign-in package's type skips the sign-in popup and goes
        // straight to the agreement page.
        Account[] accountArr = mAccountManager.getAccountsByType("com.sybebex.app.signin");
        Logger.i("SamsungAccountActivity", "accountArr的Length:" + accountArr.length);
        if (accountArr.length > 0) {
            Logger.i("SamsungAccountActivity", "已经登录了");
            openProtocolPage();
        } else {
            // Launched with request code 100000. onActivityResult reads is_agree_to_disclaimer
            // from the result to decide whether the agreement page still has to be shown.
            Intent intent = new Intent("com.msc.action.samsungaccount.SIGNIN_POPUP");
            intent.putExtra("client_id", clientId);
            intent.putExtra("client_secret", clientSecret);
            intent.putExtra("mypackage", getPackageName());
            intent.putExtra("account_mode", "AGREE_TO_DISCLAIMER"); //是否需要三星协议页
            intent.putExtra("OSP_VER", "OSP_02");
            intent.putExtra("theme", "dark");
            intent.setPackage("com.sybebex.app.signin");
            try {
                startActivityForResult(intent, 100000);
            } catch (ActivityNotFoundException e) {
                Logger.i("SamsungAccountActivity", "catch,调用了ADD_SAMSUNG_ACCOUNT");
                Intent addSamsungAccountIntent = new Intent("com.sybebex.app.signin.action.ADD_SAMSUNG_ACCOUNT");
                addSamsungAccountIntent.putExtra("client_id", clientId);
                addSamsungAccountIntent.putExtra("client_secret", clientSecret);
                addSamsungAccountIntent.putExtra("mypackage", getPackageName());
                addSamsungAccountIntent.putExtra("OSP_VER", "OSP_02");
                addSamsungAccountIntent.putExtra("MODE", "ADD_ACCOUNT");
                addSamsungAccountIntent.setPackage("com.sybebex.app.signin");
                try {
                    startActivityForResult(addSamsungAccountIntent, 100000);
                } catch (ActivityNotFoundException e2) {
                    finishWithError(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "登录异常");
                }
            }
        }
    }

    /**
     * Request code 9999. RESULT_OK moves on to requestAccessToken, RESULT_CANCELED fails with code
     * "101", and other codes go to handleErrorResult.
     */
    private void openProtocolPage() {
        try {
            Logger.i("SamsungAccountActivity", "跳转三星协议页面");
            Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_NEW_THIRD_PARTY_INTEGRATION_WITH_SAMSUNG_ACCOUNT");
            intent.putExtra("client_id", clientId);
            intent.putExtra("client_secret", clientSecret);
            intent.putExtra("progress_theme", "light");
            intent.setPackage("com.sybebex.app.signin");
            startActivityForResult(intent, 9999);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Logger.i("SamsungAccountActivity", "三星系统没有找到『三星协议页面』");
            finishWithError(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "登录异常");
        }
    }

    /**
     * 启动三星客户端,并请求AccessToken
     */
    private void requestAccessToken() {
        // New interface: the token returns in onActivityResult under request code 1, with
        // auth_server_url among the extras asked for. Older versions get a background broadcast
        // instead, asking for server_url. Its answer arrives only in GetSamsungTokenReceiver.
        if (isNewInterfaceSupported()) {
            String[] additionalParam = new String[]{"api_server_url", "auth_server_url"};
            Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
            intent.putExtra("client_id", clientId);
            intent.putExtra("client_secret", clientSecret);
            intent.putExtra("additional", additionalParam);
            intent.putExtra("progress_theme", "light");
            intent.setPackage("com.sybebex.app.signin");
            startActivityForResult(intent, 1);
        } else {
            String[] aryAdditional = new String[]{"server_url", "api_server_url"};
            Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
            intent.putExtra("client_id", clientId);
            intent.putExtra("client_secret", clientSecret);
            intent.putExtra("mypackage", getPackageName());
            intent.putExtra("OSP_VER", "OSP_02");
            intent.putExtra("MODE", "BACKGROUND");
            intent.putExtra("additional", aryAdditional);
            intent.setPackage("com.sybebex.app.signin");
            // On this path the receiver stores the token and closes all registered activities;
            // nothing in the receiver calls loginCallback.
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    accessToken = data.getStringExtra("access_token");
                    String apiServerUrl = data.getStringExtra("api_server_url");
                    Logger.i("SamsungAccountActivity", "apiServerUrl:" + apiServerUrl);
                    String authServerUrl = data.getStringExtra("auth_server_url");
                    Logger.i("SamsungAccountActivity", "authServerUrl:" + authServerUrl);
                    Logger.i("SamsungAccountActivity", "accessToken:" + (TextUtils.isEmpty(accessToken) ? "empty" : "***"));
                    // Non-direct login returns a JSON string under "jsonStrings" with cid, ckey,
                    // both URLs, sa_type and token, and passes an empty token argument. Direct
                    // login sends the same values to the server through requestSamLogin.
                    if(!directLogin){
                        Map<String,String> backInfo = new HashMap<>();
                        JSONObject requestParam = new JSONObject();
                        try {
                            requestParam.put("cid", clientId);
                            requestParam.put("ckey", clientSecret);
                            requestParam.put("api_server_url", apiServerUrl);
                            requestParam.put("auth_server_url", authServerUrl);
                            requestParam.put("sa_type", "SA_MP");
                            requestParam.put("token", accessToken);
                        } catch (JSONException e) {
                            Logger.i("SamsungAccountActivity", "传入accessToken参数时json转换失败");
                            e.printStackTrace();
                        }
                        backInfo.put("jsonStrings", requestParam.toString());
                        // The caller must read the token from the map, since the first argument is
                        // empty. Clearing the callback afterwards turns any later finish call into
                        // a plain close.
                        loginCallback.onSuccess("", backInfo);
                        clearCallbacks();
                        finish();
                    } else {
                        requestSamLogin(apiServerUrl, authServerUrl, accessToken, "SA_MP");
                    }

                } else {
                    handleErrorResult(requestCode, resultCode, data);
                }
                break;
            case 9999:
                Logger.i("SamsungAccountActivity", "resultCode=" + resultCode);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Logger.i("SamsungAccountActivity", "SA PROTOCOL SUCCESS");
                        requestAccessToken();
                        break;
                    case Activity.RESULT_CANCELED:
                        Logger.i("SamsungAccountActivity", "SA PROTOCOL CANCEL");
                        String msg = ResourceHelper.getString(this, "ipay_cancel_sa_protocol");
                        // The cancel code is the literal 101, not a PaySdkCode constant, with the
                        // message from the "ipay_cancel_sa_protocol" resource.
                        finishWithError(String.valueOf(101),msg);

                        break;
                    default:
                        handleErrorResult(requestCode, resultCode, data);
                }
                break;
            case 100000:
                Logger.i("SamsungAccountActivity", "登录成功，授权SA协议,返回resultcode:" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The extra defaults to true. A missing extra, like null data, therefore
                        // leads to the agreement page; only an explicit false skips straight to
                        // the token request.
                        boolean mIsShowDisclaimer = data.getBooleanExtra("is_agree_to_disclaimer", true);
                        if (mIsShowDisclaimer == true) {
                            openProtocolPage();
                        } else {
                            requestAccessToken();
                        }
                    } else {
                        openProtocolPage();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled sign-in shows a confirm-only dialog, and its button reports
                    // onCanceled.
                    showDialog();
                } else {
                    handleErrorResult(requestCode, resultCode, data);
                }
                break;
            default:
                // Any other request code just finishes this activity without calling the callback.
                finish();
                break;
        }
    }

    /**
     * Reads "error_code" and "error_message" from the result. With null data both stay empty
     * strings; if data lacks an extra, getStringExtra yields null and that null is reported.
     */
    private void handleErrorResult(final int requestCode, final int resultCode, final Intent data) {
        String errorCode = "";
        String errorMessage = "";
        if (data != null) {
            errorCode = data.getStringExtra("error_code");
            errorMessage = data.getStringExtra("error_message");
        }
        Logger.i("SamsungAccountActivity",
                "requestCode = " + requestCode + ",resultCode = " + resultCode + ",errorCode:" + errorCode + ",errrorMessage:" + errorMessage);
        finishWithError(errorCode,errorMessage);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 110 is handled. Only grantResults[0] is checked, since every request
        // made here asks for a single permission.
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionsAndSignIn();
            } else {
                showPermissionDialog();
            }
        }
    }

    private IpayCommonDialog commonDialog = null;

    /**
     * 弹出授权管理界面
     */
    private void showPermissionDialog() {
        // Not cancelable, so the user must press a button. Both buttons end in onPermissionDenied,
        // so login fails even after opening app settings.
        commonDialog = new IpayCommonDialog.Builder(this).setTitle("提示")
                .setCancelable(false)
                .setMessage(ResourceHelper.getString(this, "ipay_get_sam_account_permission_dialog_tip"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        DeviceInfoUtils.openAppSettings(SamsungAccountActivity.this);
                        onPermissionDenied();
                    }
                })
                .setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        onPermissionDenied();
                    }
                })
                .show();
    }

    private void onPermissionDenied() {
        // The error code here is a text string rather than a numeric PaySdkCode value.
        finishWithError("权限被拒绝",ResourceHelper.getString(this, "ipay_get_sam_account_permission_dialog_tip"));
    }

    @Override
    protected void onStart() {
        if (tokenReceiver == null) {
            tokenReceiver = new GetSamsungTokenReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
        // API 33+ needs an explicit export flag. RECEIVER_EXPORTED lets the broadcast from the
        // external sign-in package reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tokenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(tokenReceiver, filter);
        }
        super.onStart();
    }

    @Override
    protected boolean isOreoOrAbove() {
        // True on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Removal is by local class name. SdkMainAccount.destroy releases the shared callback
        // holder that onCreate read from.
        ActivityManager.getInstance().removeActivity(getLocalClassName());
        SdkMainAccount.destroy();
        if (tokenReceiver != null) {
            unregisterReceiver(tokenReceiver);
        }
        super.onDestroy();
        // Dialogs are dismissed after super.onDestroy and their fields cleared.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }

    /**
     * 取消登录弹出dialog
     */
    public void showDialog() {
        // Shown when the sign-in popup returns RESULT_CANCELED. Its only button reports a cancel,
        // not an error.
        commonDialog = new IpayCommonDialog.Builder(this).setCancelable(false)
                .setMessage("请确认已使用三星手机并已登录三星账号")
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        finishCanceled();
                    }
                }).show();
    }

    private IPayLoadingDialog loadingDialog;

    /**
     * Static, so it holds no reference to the activity. It writes only the static accessToken
     * field and then closes every registered activity, which in turn unregisters it through
     * onDestroy.
     */
    public static class GetSamsungTokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("SamsungAccountActivity", "通过广播获取token");
            accessToken = intent.getStringExtra("access_token");
            Logger.i("SamsungAccountActivity", "accessToken:" + (TextUtils.isEmpty(accessToken) ? "empty" : "***"));
            ActivityManager.getInstance().finishAllActivity();
        }
    }

    /**
     * 获得当前三星应用的版本号
     *
     * @return
     */
    private int getSamsungAccountVersionCode() {
        // Stays 0 when the package is missing or the lookup throws, so isNewInterfaceSupported
        // then returns false.
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.sybebex.app.signin", PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
        } catch (Exception localException) {
        }
        return versionCode;
    }

    /**
     * 是否支持大于版本的新接口
     *
     * @return
     */
    boolean isNewInterfaceSupported() {
        boolean isNewInterfaceSupported = false;
        // Example: versionCode 150199 gives false, so the broadcast path runs; 150200 gives true,
        // so startActivityForResult is used.
        if (getSamsungAccountVersionCode() >= SUPPORT_NEW_INTERFACE_OF_SAMSUNGACCOUNT_VERSION) {
            isNewInterfaceSupported = true;
        }
        return isNewInterfaceSupported;
    }

    /**
     * 通过三星的accessToken向ISAC获取用户信息
     */
    private void requestSamLogin(String serverUrl, String authServerUrl,
                           String token, String sa_type) {
        // The loading dialog is dismissed in both onPostExecute and onError through dismissPD.
        IPayLoadingDialog.showDialog(this, ResourceHelper.getString(this, "ipay_loading"));
        JSONObject tokenJson = new JSONObject();
        try {
            tokenJson.put("cid", clientId);
            tokenJson.put("ckey", clientSecret);
            tokenJson.put("api_server_url", serverUrl);
            tokenJson.put("auth_server_url", authServerUrl);
            tokenJson.put("sa_type", sa_type);
            // The token key is left out entirely when the token is null or empty.
            if (!TextUtils.isEmpty(token)) {
                tokenJson.put("token", token);
            }
        } catch (JSONException e) {
            Logger.i("SamsungAccountActivity", "传入accessToken参数时json转换失败");
            e.printStackTrace();
        }
        Logger.i("SamsungAccountActivity", "getUserId Json is : ");
        // The token JSON travels to the server in the bean's name field, so this overwrites
        // whatever name the bean carried.
        loginBean.setName(tokenJson.toString());

        // Passes the clientId from SdkConfig, not the one read from the bean, together with the
        // bean's sign.
        SdkMainAccount.getInstance().samLogin(loginBean, SdkConfig.getInstance().clientId, sign, new RequestCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(final JSONObject result) {
                dismissPD();
                SamLoginResp resp = SamLoginResp
                        .decodeJson(SamLoginResp.class, result);
                // Success needs a decoded response with RetCode 0. The auth schema is pushed
                // before the user check, and polling starts only when isQuery is set and time is
                // above 0.
                if (resp != null && resp.getmHeader().RetCode == 0) {
                    final UserSchema user = resp.getUserInfo();
                    CashierPricing.getInstance().notifyAuthSchema(resp.getAuthSchema());
                    if (resp.isQuery() && resp.getTime() > 0) {
                        NotificationTask.getInstance().startQuery(SamsungAccountActivity.this, resp.getTime());
                    }
                    if (user != null) {
                        CashierPricing.getInstance().notifyUserSchema(user); // -- 已经登录过
                        showPrivacyGuide(resp);
                    } else {
                        Logger.i("SamsungAccountActivity", "SamsungAccountActivityuser == null");
                        finishWithError(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "登录异常");
                    }
                } else {
                    String msg = "";
                    int retCode = -1;
                    // An undecodable response keeps retCode -1 and uses the network-unavailable
                    // message.
                    if (resp != null) {
                        msg = resp.getmHeader().ErrMsg;
                        retCode = resp.getmHeader().RetCode;
                    } else {
                        msg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                    }
                    finishWithError(retCode+"",msg);
                    Logger.e("SamsungAccountActivity", "samLogin失败" + result.toString());
                }
            }

            @Override
            public void onError(final JSONObject result) {
                dismissPD();
                Logger.i("SamsungAccountActivity", "三星账户获取userID失败" + result.toString());
                String errMsg = "";
                int retCode = -1;
                // "Msg" is read before "Code", so a body missing "Msg" keeps retCode -1 even if
                // "Code" is present. For example, {"Code":5} is reported as -1 with the network
                // message.
                try {
                    errMsg = result.getString("Msg");
                    retCode = result.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                }
                finishWithError(retCode+"",errMsg);
            }

            public void dismissPD() {
                IPayLoadingDialog.dismissDialog();
            }
        });
    }

    /**
     * 显示隐私协议页面
     * @param resp
     */
    private void showPrivacyGuide(SamLoginResp resp) {
        // The privacy dialog uses getGuideSchemaEx, while the real-name step that follows uses
        // getGuideSchema. The flow continues only from onAgreeProtocol.
        SdkGuideClass.guideUserPrivacyDialog(SamsungAccountActivity.this, resp.getGuideSchemaEx(), new IUserProtocolDialogCallback() {
            @Override
            public void onAgreeProtocol(ProtocolResponse protocolResponse) {
                if(protocolResponse!=null&&protocolResponse.isQuery()){
                    NotificationTask.getInstance().startQuery(SamsungAccountActivity.this, protocolResponse.getTime());
                }
                // user is not null here, because showPrivacyGuide is only called after the user !=
                // null check in onPostExecute.
                final UserSchema user = resp.getUserInfo();
                final String userName = user.nName;
                final String tempToken = user.tempToken;
                // tokenMsg is the static accessToken saved from the token request, not the
                // tempToken returned by the server.
                final Map<String, String> backInfo = backInfo(accessToken, String.valueOf(user.UID), user.lName);
                final RNAStatusSchema rnaStatusSchema = resp.getRnaStatusSchema();
                if (rnaStatusSchema != null) {
                    // authType set here from the RNA status is overwritten by onAuthSuccess when
                    // the real-name step completes.
                    backInfo.put("authType", String.valueOf(rnaStatusSchema.type));
                    backInfo.put("samUserEmail", user.nName);
                }
                guideRnaAuth(resp.getGuideSchema(), backInfo, userName, tempToken);
            }
        });
    }

    /**
     * 登录流程 实名信息校验
     *
     * @param schema
     * @param backInfo
     * @param userName
     * @param tempToken
     */
    private void guideRnaAuth(final GuideSchema[] schema,
                              final Map<String, String> backInfo, final String userName,
                              final String tempToken) {
        // Mode 1 is passed to guideRNA. Success finishes with the token the guide returns;
        // exception, cancel, later and has-auth finish with the server's tempToken. Only
        // onNoGuideData with an oauthType other than 1 or 3 fails the login.
        SdkMainAloneFun.getInstance().guideRNA(this,
                schema, 1, new INameAuthCallback() {
                    @Override
                    public void onAuthSuccess(int authType, String token) {
                        backInfo.put("authType", String.valueOf(authType));
                        backInfo.put("samUserEmail", userName);
                        finishLogin(userName, token, backInfo);
                    }

                    @Override
                    public void onAuthException(String errMsg) {
                        finishLogin(userName, tempToken, backInfo);
                    }

                    @Override
                    public void onAuthCancel(String resultStr) {
                        finishLogin(userName, tempToken, backInfo);
                    }

                    @Override
                    public void onAuthLater() {
                        finishLogin(userName, tempToken, backInfo);
                    }

                    @Override
                    public void onNoGuideData() {
                        if(oauthType == 3 ||oauthType == 1){
                            finishLogin(userName, tempToken, backInfo);
                        }else {
                            Logger.i("SamsungAccountActivity","不支持的OauthType :" + oauthType);
                            finishWithError(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "登录异常");
                        }
                    }

                    public void onHasAuth() {
                        finishLogin(userName, tempToken, backInfo);
                    }
                });
    }

    /**
     * Builds the base result map with tokenMsg, samUserId and samUserName; callers add authType
     * and samUserEmail as the flow goes on.
     */
    public Map<String, String> backInfo(String tokenMsg, String uid,
                                        String nickName) {
        Map<String, String> backInfo = new HashMap<String, String>();
        backInfo.put("tokenMsg", tokenMsg);
        backInfo.put("samUserId", uid);
        backInfo.put("samUserName", nickName);
        return backInfo;
    }

    /**
     * 释放连接回调
     */
    private void clearCallbacks() {
        // After this, finishLogin skips both the callback and the close, finishWithError only
        // closes activities, and finishCanceled only clears and closes.
        loginCallback = null;
        loginBean = null;
    }

    /**
     * Does nothing at all when the callback was already cleared, not even closing activities. The
     * toast appears only in debug builds.
     */
    private void finishLogin(String userName, String token, Map<String, String> backMap) {
        if (loginCallback != null) {
            if (DebugConfig.DEBUG) {
                ToastUtils.showCentered(getApplicationContext(), "您好,您的三星账号," + userName + ",登录成功");
            }
            loginCallback.onSuccess(token, backMap);
            clearCallbacks();
            ActivityManager.getInstance().finishAllActivity();
        }
    }

    /**
     * Activities are closed even when the callback was already cleared, so an error after a
     * reported outcome still ends the flow.
     */
    private void finishWithError(String errorCode, String message) {
        // 回调通知错误
        if (loginCallback != null) {
            loginCallback.onFaild(errorCode, message);
            clearCallbacks();
        }
        // 关闭所有页面
        ActivityManager.getInstance().finishAllActivity();
    }

    /**
     * Unlike the other finish methods, this clears the fields whether or not a callback was set.
     */
    private void finishCanceled() {
        // 回调通知取消
        if (loginCallback != null) {
            loginCallback.onCanceled();
        }
        clearCallbacks();
        ActivityManager.getInstance().finishAllActivity();
    }
}
