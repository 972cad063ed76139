/*
 * Receives the redirect URI that ends a sign-in step, checks its state parameter against the state
 * stored in MetaDataManager, and builds a result bundle for the stored listener. The stored state
 * is passed as the second argument to SaSDKManager.decrypt for the URI's state, and the recovered
 * state is passed for the other encrypted values. Which fields are copied depends on
 * MetaDataManager's current request type, so setState and setCurrentRequest must be called before
 * the redirect arrives. Without a listener, it reports a login failure through
 * NonSamsungPhoneAccount's callback instead.
 */
package com.samsung.sdk.main.sasdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sybebex.app.signin.sasdk.core.SaSDKManager;
import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.paycode.PaySdkCode;
import com.samsung.sdk.main.NonSamsungPhoneAccount;
import com.samsung.utils.Logger;

public class ResponseReceiverActivity extends Activity {
    public static final String TAG = "[SA_SDK]RespRecActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || getIntent().getData() == null) {
            Log.i(TAG, "intent or uri is null");
            finish();
            return;
        }
        Uri uri = getIntent().getData();
        // Logs the URI with its query removed, so the state, code and server values stay out of
        // the log.
        Log.i(TAG, "intent uri = " + uri.buildUpon().clearQuery().build());
        MetaDataManager.getInstance();
        // The decrypted value is compared with the stored state next, so a redirect passes only if
        // decrypting its state gives exactly the stored string.
        String state = SaSDKManager.getInstance().decrypt(
                uri.getQueryParameter(MyConstants.ResponseParameters.STATE), MetaDataManager.getInstance().getState());
        if (MetaDataManager.getInstance().isValidState(state)) {
            Log.i(TAG, "Valid state");
            Bundle response = new Bundle();
            // Sign-up, partner sign-up and sign-in (103 to 105) carry the code, its expiry, two
            // server URLs and the result. The code and URLs go through decrypt with the validated
            // state, while the expiry and result are copied as sent.
            if (MetaDataManager.getInstance().getCurrentRequest() == MyConstants.ServiceType.SIGNUP
                    || MetaDataManager.getInstance().getCurrentRequest() == MyConstants.ServiceType.SIGNUP_WITH_PARTNER_ACCOUNT
                    || MetaDataManager.getInstance().getCurrentRequest() == MyConstants.ServiceType.SIGNIN) {
                response.putString(MyConstants.ThirdParty.Response.AUTH_CODE, SaSDKManager.getInstance().decrypt(
                        uri.getQueryParameter(MyConstants.ResponseParameters.CODE), state));
                response.putString(MyConstants.ThirdParty.Response.CODE_EXPIRES_IN, uri
                        .getQueryParameter(MyConstants.ResponseParameters.CODE_EXPIRES_IN));
                response.putString(MyConstants.ThirdParty.Response.API_SERVER_URL, SaSDKManager.getInstance()
                        .decrypt(uri.getQueryParameter(MyConstants.ResponseParameters.API_SERVER_URL), state));
                response.putString(MyConstants.ThirdParty.Response.AUTH_SERVER_URL, SaSDKManager.getInstance()
                        .decrypt(uri.getQueryParameter(MyConstants.ResponseParameters.AUTH_SERVER_URL), state));
                response.putString(MyConstants.ThirdParty.Response.RESULT,
                        uri.getQueryParameter(MyConstants.ResponseParameters.RESULT));
            } else if (MetaDataManager.getInstance().getCurrentRequest() == MyConstants.ServiceType.CONFIRM_PASSWORD) {
                response.putString(MyConstants.ThirdParty.Response.RESULT,
                        uri.getQueryParameter(MyConstants.ResponseParameters.RESULT));
            } else if (MetaDataManager.getInstance().getCurrentRequest() == MyConstants.ServiceType.GET_USER_PROFILE_DATA) {
                response.putString(MyConstants.ThirdParty.Response.RESULT,
                        uri.getQueryParameter(MyConstants.ResponseParameters.RESULT));
            } else if (MetaDataManager.getInstance().getCurrentRequest() == MyConstants.ServiceType.SIGNOUT) {
                response.putString(MyConstants.ThirdParty.Response.RESULT,
                        uri.getQueryParameter(MyConstants.ResponseParameters.RESULT));
            }
            if ((MetaDataManager.getInstance() != null)) {
                // With a listener set, the bundle goes to it. Otherwise the activity finishes, the
                // login callback gets MSG_LOGIN_FAILD and ActivityManager's finishAllActivity is
                // called, or, with no callback, only a log line is written.
                if (MetaDataManager.getInstance().getSaSDKResponseListener() != null) {
                    MetaDataManager.getInstance().getSaSDKResponseListener().onResponseReceived(response);
                } else {
                    this.finish();
                    if (NonSamsungPhoneAccount.getInstance().mLoginCallback != null) {
                        NonSamsungPhoneAccount.getInstance().mLoginCallback.onFaild(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "非三星手机 sdk异常");
                        ActivityManager.getInstance().finishAllActivity();
                    } else {
                        Logger.log(TAG, "mLoginCallback IS NULL内存被回收");
                    }
                }
            } else {

                this.finish();
                if (NonSamsungPhoneAccount.getInstance().mLoginCallback != null) {
                    NonSamsungPhoneAccount.getInstance().mLoginCallback.onFaild(String.valueOf(PaySdkCode.MSG_LOGIN_FAILD), "非三星手机 sdk异常");
                    ActivityManager.getInstance().finishAllActivity();
                } else {
                    Logger.log(TAG, "mLoginCallback IS NULL内存被回收");
                }
            }
        } else {
            // An invalid state reaches neither the listener nor the login callback; it is only
            // logged.
            Log.i(TAG, "Invalid state - " + state);
        }
        // Reached on every path with a uri, including an invalid state, so this activity never
        // stays open.
        finish();
    }
}
