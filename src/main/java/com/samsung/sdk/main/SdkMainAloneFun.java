/*
 * Provides a lazily created singleton of standalone features: real-name-auth guidance, cash coupon
 * confirm and list queries, rule-info queries and display, and coupon verification. guideRNA
 * checks its inputs and picks the guide schema keyed "RNA". It then passes that schema's value to
 * a name-auth handler obtained from HubFactory. The request methods wrap their arguments in
 * request objects and forward them to HttpReqTask with the caller's callback. startShowRuleInfo
 * layers a loading dialog and response decoding over queryRuleInfo, reporting through
 * IQueryAppsCallback. verifyCoupon takes the app id from SdkConfig, so it depends on an earlier
 * caller such as SdkMainAccount.samLogin having set it.
 */
package com.samsung.sdk.main;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.SdkConfig;
import com.samsung.utils.Logger;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.NameAuthInterface;
import com.samsung.interfaces.bean.CashCouponBean;
import com.samsung.interfaces.callback.INameAuthCallback;
import com.samsung.interfaces.callback.IQueryAppsCallback;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.ConfirmCashCouponReq;
import com.samsung.interfaces.network.protocol.request.QueryCashCouponReq;
import com.samsung.interfaces.network.protocol.request.QueryRuleInfoReq;
import com.samsung.interfaces.network.protocol.request.SamCouponReq;
import com.samsung.interfaces.network.protocol.response.QueryAppsRsp;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMainAloneFun {
    private static SdkMainAloneFun instance;
    private final String logTag = SdkMainAloneFun.class.getSimpleName();

    public synchronized static SdkMainAloneFun getInstance() {
        if (instance == null) {
            instance = new SdkMainAloneFun();
    }
        return instance;
    }

    /**
     * 实名认证接口调用
     * 
     * @param activity
     * @param guideSchema
     * @param authType
     * @param callBack
     */
    public void guideRNA(Activity activity, GuideSchema[] guideSchema, int authType,
            INameAuthCallback callBack) {
        Logger.log(logTag, "开始引导实名认证");
        // A null callback ends the call silently because there is nothing to report to. It is
        // checked before the activity because an activity failure is reported through the
        // callback.
        if (callBack == null) {
            Logger.log(logTag, "callBack == null");
            return;
        }
        if (activity == null) {
            Logger.log(logTag, "引导实名认证 activity == null");
            callBack.onAuthException("引导实名认证 activity == null");
            return;
        }

        GuideSchema rnaGuide = null;
        // A null or empty array goes straight to onNoGuideData. Otherwise the first entry whose
        // key equals "RNA", compared case-sensitively, is taken and later duplicates are ignored.
        if (guideSchema != null && guideSchema.length != 0) {
            for (GuideSchema gs : guideSchema) {
                if (gs.getK().equals("RNA")) {
                    rnaGuide = gs;
                    break;
                }
            }
        } else {
            callBack.onNoGuideData();
                    Logger.log(logTag, "没有实名认证引导数据，不需要引导");
                    return;
        }
        // A non-empty array without an "RNA" entry gets the same onNoGuideData outcome as an empty
        // one.
        if (rnaGuide == null) {
            callBack.onNoGuideData();
            Logger.log(logTag, "没有实名认证引导数据，不需要引导");
            return;
        }
        String guideValue = rnaGuide.getV();
        // An "RNA" entry with a null or empty value counts as bad data and is reported through
        // onAuthException, not as "no guidance".
        if (TextUtils.isEmpty(guideValue)) {
            Logger.log(logTag, "guideValue == null");
            callBack.onAuthException("实名认证数据异常");
            return;
        }

        // The handler is requested by package and class name. A null result is reported through
        // onAuthException instead of starting authentication.
        NameAuthInterface naui = HubFactory.getInstance()
                .createNameAuthInterface("com.samsung.name.auth",
                        "com.samsung.name.auth.NameAuthHandler");
        if (naui != null) {
            naui.startNameAuth(activity, guideValue, authType, callBack);
        } else {
            callBack.onAuthException("实名认证插件初始化错误");
        }
    }

    /**
     * 现金券确认
     * @param ccb
     * @param cashcoupons
     * @param callback
     */
    public void confirmCashCoupon(CashCouponBean ccb,String[] cashcoupons,RequestCallback callback){
        // The request is passed through unchanged. Success and failure handling belong to the
        // caller's callback.
        ConfirmCashCouponReq req = new ConfirmCashCouponReq(ccb,cashcoupons);
        HttpReqTask.getInstance().confirmCashCoupon(req, callback);
    }

    /**
     * 查询现金券列表
     * @param callback
     */
    public void queryCashCouponList(CashCouponBean ccb,String catgoryId, RequestCallback callback) {
        QueryCashCouponReq req = new QueryCashCouponReq(ccb,catgoryId);
        HttpReqTask.getInstance().queryCashCouponList(req, callback);
    }


    /**
     * 查询规则信息
     */
    public void queryRuleInfo(long appId,int cashFlag, RequestCallback callback) {
        QueryRuleInfoReq req = new QueryRuleInfoReq(appId,cashFlag);
        HttpReqTask.getInstance().queryRuleInfo(req, callback);
    }

    /**
     * 查询并展示规则信息
     */
    public void startShowRuleInfo( final Activity activity, final long appId, final int cashFlag, final IQueryAppsCallback callback){
        // queryRuleInfo sends the request. The anonymous callback converts its outcomes into
        // IQueryAppsCallback calls and manages the dialog.
        queryRuleInfo(appId, cashFlag, new RequestCallback() {
            
            @Override
            public void onPreExecute() {
                IPayLoadingDialog.showDialog(activity,"三星收银台加载中...");
            }
            
            @Override
            public void onPostExecute(JSONObject json) {
                Logger.log(logTag, "ShowApps:" + json);
                IPayLoadingDialog.dismissDialog();
                QueryAppsRsp rsp = QueryAppsRsp
                        .decodeJson(QueryAppsRsp.class, json);
                // A response that decodes to null is handled like a network failure, with the
                // message built from ipay_network_unconnent.
                if (rsp != null) {
                    if (rsp.getmHeader().RetCode == 0) { 
                        callback.onSuccess(rsp.getRuleInfo());
                    } else {
                        String msg = rsp.getmHeader().ErrMsg;
                        int errorCode = rsp.getmHeader().RetCode;
                        // The failure text is the literal prefix followed by code and message. For
                        // example, RetCode 5 with ErrMsg "x" yields the prefix plus
                        // "errorCode:5,ErrorMessage:x".
                        callback.onFaild("查询失败，errorCode:" + errorCode
                                + ",ErrorMessage:" + msg);
                    }
                } else {
                    String error = ResourceHelper.getString(SdkConfig.getInstance().getContext(),
                            "ipay_network_unconnent");
                    callback.onFaild("查询失败，ErrorMessage:" + error);
                }
            }
            
            @Override
            public void onError(JSONObject json) {
                IPayLoadingDialog.dismissDialog();
                // The defaults -1 and empty stay if "Code" or "Msg" is missing. A missing "Code"
                // also skips reading "Msg", so the message then falls back to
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
                // The code is always included in this text, so a missing "Code" shows up as
                // errorCode:-1.
                callback.onFaild("查询失败，errorCode:" + errorCode + ",ErrorMessage:" + errorMessage);
            }

            // This method has no @Override and is not invoked in this code.
            public void dismissPD(){
                IPayLoadingDialog.dismissDialog();
            }
        });
        }

    public void verifyCoupon(String code,String txntxid,RequestCallback cb){
        // The app id comes from SdkConfig rather than from a parameter, so the request carries
        // whatever value was last stored there.
        SamCouponReq couponReq = new SamCouponReq(code,txntxid,SdkConfig.getInstance().appId);
        HttpReqTask.getInstance().verifySamCoupon(couponReq, cb);
    }

    /**
     * destroy clears only the static reference; the next getInstance creates a new instance.
     */
    public static void destroy(){
        instance = null;
    }
}
