/*
 * Provides a lazily created singleton for Samsung account sign-in and account-info lookup. The
 * Activity overload of samLogin records the callback and activity on the singleton and sets the
 * SdkConfig context and app id. It then starts SamsungAccountActivity by class name, passing the
 * login bean and appid as extras. The other samLogin overload and getSamInfo send protocol
 * requests through HttpReqTask. getSamInfo shows a loading dialog while its request runs, and on
 * success writes the decoded cid and ckey into SdkConfig before reporting them. destroy drops the
 * singleton, so the next getInstance builds a fresh one with empty fields.
 */
package com.samsung.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.samsung.SdkConfig;
import com.samsung.utils.Logger;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.authentactor.LoginBean;
import com.samsung.interfaces.callback.ILoginResultCallback;
import com.samsung.interfaces.callback.SamInfoCallback;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.SamInfoReq;
import com.samsung.interfaces.network.protocol.request.SamLoginReq;
import com.samsung.interfaces.network.protocol.response.SamInfoResp;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMainAccount {
    private static SdkMainAccount instance;
    protected ILoginResultCallback loginCallback;
    protected Activity mActivity;
    private static final String logTag = SdkMainAccount.class.getSimpleName();
    /**
     * The method is synchronized on the class, so two threads making the first call at the same
     * time cannot each create an instance.
     */
    public synchronized static SdkMainAccount getInstance() {
        if (instance == null) {
            instance = new SdkMainAccount();
        }
        return instance;
    }

    /**
     * 三星账户登陆
     * @param activity
     * @param appid
     * @param loginBean
     * @param loginCallback
     */
    public void samLogin(Activity activity, String appid,
            LoginBean loginBean, ILoginResultCallback loginCallback) {
        Logger.log(logTag, "cp直接登录吊起SamsungAccountActivity");
        // The callback and activity are written to the object getInstance returns rather than to
        // the receiver. They stay readable from the singleton until destroy clears it.
        getInstance().loginCallback = loginCallback;
        getInstance().mActivity = activity;
        // The context and app id are set before the activity starts, so code that reads SdkConfig
        // from then on sees this caller's values.
        SdkConfig.getInstance().setContext(activity);
        SdkConfig.getInstance().appId = appid;

        try {
         // The activity class is looked up at runtime. If the class is absent,
         // ClassNotFoundException is thrown. If it exists but startActivity cannot resolve it,
         // ActivityNotFoundException is thrown. Both cases only show a toast and log;
         // loginCallback is not invoked.
         Class  c=Class.forName("com.samsung.sdk.main.SamsungAccountActivity");
            Intent intent = new Intent(activity, c);
            intent.putExtra("LOGIN_BEAN", loginBean);
            intent.putExtra("APPID", appid);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Toast.makeText(activity, "你没有注册SamsungAccountActivity", Toast.LENGTH_SHORT).show();
            Logger.log(logTag,"你没有注册SamsungAccountActivity");
        }catch(ActivityNotFoundException e){
            Toast.makeText(activity, "你没有注册SamsungAccountActivity", Toast.LENGTH_SHORT).show();
            Logger.log(logTag,"你没有注册SamsungAccountActivity");
        }
    }

    /**
     * 三星账户登陆
     */
    public void samLogin(LoginBean bean,String appid,String acid,RequestCallback callback){
        // The request is handed straight to HttpReqTask, and the caller's callback receives the
        // raw result without local checks.
        SamLoginReq req = new SamLoginReq(bean,appid,acid);
        HttpReqTask.getInstance().samLogin(req, callback);
    }

    /**
     * 获取三星账户信息
     */
    public void getSamInfo(final Activity activity, String country,String resourceType,
            final SamInfoCallback callback) {
        // The context is set first because both result handlers below read SdkConfig's context to
        // resolve localized strings.
        SdkConfig.getInstance().setContext(activity);
        SamInfoReq req = new SamInfoReq(country,resourceType);
        HttpReqTask.getInstance().getSamInfo(req, new RequestCallback() {

            @Override
            public void onPreExecute() {
                // onPostExecute, onError and dismissPD each dismiss the dialog opened here.
                IPayLoadingDialog.showDialog(activity, "加载中...");
                Log.d(logTag, "start get SamsungInfo.....");
            }

            @Override
            public void onPostExecute(JSONObject json) {
                IPayLoadingDialog.dismissDialog();
                SamInfoResp samInfoResp = SamInfoResp.decodeJson(SamInfoResp.class, json);
                // A non-zero server RetCode and its ErrMsg are passed through unchanged, and
                // SdkConfig is left untouched.
                if (samInfoResp.getmHeader().RetCode != 0) {
                    callback.onError(samInfoResp.getmHeader().RetCode,
                            samInfoResp.getmHeader().ErrMsg);
                    return;
                }
                if (samInfoResp.isHasSamInfo()) {
                    String cid = samInfoResp.getCid();
                    String encodedCkey = samInfoResp.getCkey();
                    // If decoding throws, the trace is printed and ckey stays empty. The empty
                    // value is still stored and passed to onSuccess.
                    String ckey = "";
                    try {
                        // ckey 以 Base64 形式下发，此处解码
                        ckey = new String(Base64.decode(encodedCkey, Base64.DEFAULT), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The values are stored before onSuccess runs, so callback code can already
                    // read them from SdkConfig.
                    SdkConfig.getInstance().samCid = cid;
                    SdkConfig.getInstance().samCkey = ckey;
                    callback.onSuccess(cid, ckey);
                    Logger.log(logTag, "Base64 decode ckey finished");
                } else {
                    // When the response reports no account info, the error code is the fixed value
                    // 100 with the ipay_appid_no_auth string.
                    String error = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_appid_no_auth");
                    callback.onError(100, error);
                }
            }

            @Override
            public void onError(JSONObject json) {
                IPayLoadingDialog.dismissDialog();
                // The defaults -1 and empty remain when the error JSON lacks "Code" or "Msg". If
                // getInt throws, "Msg" is never read, so the message falls back to
                // ipay_network_unconnent.
                int errorCode = -1;
                String errorMessage = "";
                try {
                    errorCode = json.getInt("Code");
                    errorMessage = json.getString("Msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = ResourceHelper.getString(SdkConfig.getInstance().getContext(),
                            "ipay_network_unconnent");
                }
                callback.onError(errorCode, errorMessage);
            }

            // This method has no @Override and is not called anywhere in this code.
            public void dismissPD(){
                IPayLoadingDialog.dismissDialog();
            }
        });
    }


    /**
     * destroy clears only the static reference. The callback and activity held by the old instance
     * become unreachable through getInstance.
     */
    public static void destroy(){
        instance = null;
    }
}
