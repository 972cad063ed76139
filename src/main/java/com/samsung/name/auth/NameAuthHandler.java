package com.samsung.name.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.samsung.interfaces.NameAuthInterface;
import com.samsung.interfaces.callback.INameAuthCallback;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name authentication plug-in. The "RNA" guide value is a JSON object:
 * "Status" 0 needs no guide (onNoGuideData), 1 is already authenticated (onHasAuth), any other
 * value guides; "Force" 1 opens NameAuthActivity at once, otherwise a dialog offers it or "later"
 * (onAuthLater); "NeedLs" and "Token" pass to the submission; "Tip" is the dialog text.
 */
public class NameAuthHandler implements NameAuthInterface {

    private static final String TAG = NameAuthHandler.class.getSimpleName();

    /**
     * The callback of the guide in progress; NameAuthActivity reports to it and clears it.
     */
    public static INameAuthCallback mNameAuthCallBack;

    @Override
    public void startNameAuth(final Activity activity, String guideValue, int authType,
            final INameAuthCallback callback) {
        JSONObject guide;
        try {
            guide = new JSONObject(guideValue);
        } catch (JSONException e) {
            Logger.d(TAG, "实名认证引导数据异常:" + guideValue);
            callback.onAuthException("实名认证数据异常");
            return;
        }
        int status = guide.optInt("Status");
        if (status == 0) {
            callback.onNoGuideData();
            return;
        }
        if (status == 1) {
            callback.onHasAuth();
            return;
        }
        boolean force = guide.optInt("Force") == 1;
        final Intent intent = new Intent(activity, NameAuthActivity.class);
        intent.putExtra("SAMSUNG_NAME_AUTH_TYPE", authType);
        intent.putExtra("SAMSUNG_NAME_ISFORCE_TYPE", force);
        intent.putExtra("SAMSUNG_NAME_AUTH_NEEDLS", guide.optInt("NeedLs"));
        intent.putExtra("SAMSUNG_NAME_AUTH_GUIDE_TOKEN", guide.optString("Token", null));
        if (force) {
            mNameAuthCallBack = callback;
            activity.startActivity(intent);
            return;
        }
        new IpayCommonDialog.Builder(activity)
                .setTitle("提示").setCancelable(false)
                .setMessage(guide.optString("Tip", "根据国家相关规定，请完成实名认证"))
                .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mNameAuthCallBack = callback;
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onAuthLater();
                    }
                })
                .show();
    }
}
