/*
 * Fetches login and quit notices from the popup service, shows them as dialogs, and reports
 * outcomes through two optional callbacks. showLoginNotice sends a mode-1 request and shows the
 * login dialog when notices arrive. After every reply that reaches onPostExecute, it chains a
 * mode-2 request. That request stores its more-link and its first notice's image, click target and
 * expiry in fields, and prefetches the image. showQuitDialog later reads those fields to choose
 * between the picture quit dialog and the plain text one, so its choice depends on that chain
 * having finished. Choosing to quit resets the image cache and drops the singleton, so the next
 * getInstance starts with empty state and no callbacks.
 */
package com.samsung.sdk.notice.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.samsung.image.ImageManager;
import com.samsung.network.RequestCallback;
import com.samsung.sdk.notice.SamsungNoticeSdk;
import com.samsung.sdk.notice.callback.SamsungNoticeLoginCallback;
import com.samsung.sdk.notice.callback.SamsungNoticeQuitCallback;
import com.samsung.sdk.notice.network.PopupRequester;
import com.samsung.sdk.notice.request.model.Notice;
import com.samsung.sdk.notice.request.popup.PopupRequest;
import com.samsung.sdk.notice.request.notice.NoticeResponse;
import com.samsung.sdk.notice.ui.dialog.QuitPicDialog;
import com.samsung.sdk.notice.ui.dialog.LoginNoticeDialog;
import com.samsung.sdk.notice.ui.dialog.QuitNormalDialog;
import com.samsung.sdk.notice.ui.dialog.WebActivityDialog;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.DeviceInfoUtils;
import com.samsung.utils.Logger;

import org.json.JSONObject;

public class NoticeManager {

    private final String tag = NoticeManager.class.getSimpleName();

    /**
     * Cleared in notifyQuitCallback on quit, after which getInstance builds a fresh manager.
     */
    private static NoticeManager instance;

    /**
     * Assigned by callers; while null, the notify methods silently drop the matching event.
     */
    public SamsungNoticeLoginCallback loginCallback;
    public SamsungNoticeQuitCallback quitCallback;

    /**
     * Compared with System.currentTimeMillis() in showQuitDialog; stays 0 until a logout notice
     * arrives, which forces the text dialog.
     */
    private long expireTime;
    /**
     * picUrl and clickUrl come from the first logout notice; moreUrl is the response's notice URL,
     * opened by the picture dialog's confirm button.
     */
    private String picUrl = "";
    private String moreUrl = "";
    private String clickUrl = "";

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized NoticeManager getInstance() {
        if(instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * Clears ImageManager's disk cache, then sends the login request (mode 1); the logout request
     * is sent only from this request's onPostExecute.
     */
    public void showLoginNotice(final Activity activity, final String appId, String packageName, String sign) {
        ImageManager.getInstance().clearDiskCache();
        sendNoticeRequest(1, appId, packageName, sign, new RequestCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(JSONObject data) {
                // A null parse result skips every callback but still falls through to the logout
                // fetch below.
                NoticeResponse response = NoticeResponse.fromJson(NoticeResponse.class, data);

                if(response != null) {
                    String code = response.getHeader().code;
                    // Header code "0" means success: with notices the dialog is shown, with an
                    // empty or missing array NOTICE_NO_DATA is reported; any other code is
                    // reported as a network error.
                    if (TextUtils.equals(code, "0")) {
                        Notice[] notices = response.getNotices();
                        if (notices != null && notices.length > 0) {
                            showLoginDialog(activity, notices, response.getNoticeUrl(), response.getTitle());
                        } else {
                            notifyLoginCallback(SamsungNoticeSdk.NOTICE_NO_DATA, "没有配置弹窗公告数据");
                        }
                    } else {
                        notifyLoginCallback(SamsungNoticeSdk.NOTICE_NETWORK_ERROR, "网络连接失败，请检查网络");
                    }
                }

                //接口调用完毕，开始调用登出公告
                fetchLogoutNotice(activity, appId, packageName, sign);
            }

            @Override
            public void onError(JSONObject data) {
                Logger.log(tag, "登录公告接口出错：" + (data == null ? "" : data.toString()));
                notifyLoginCallback(SamsungNoticeSdk.NOTICE_NETWORK_ERROR, "网络连接失败，请检查网络");
            }
        });

    }

    /**
     * Sends the mode-2 request and, on a "0" reply, keeps only the first notice for
     * showQuitDialog; starting the download here gives the image time to be cached before a quit
     * dialog opens.
     */
    private void fetchLogoutNotice(final Activity activity, final String appId, String packageName, String sign) {
        sendNoticeRequest(2, appId, packageName, sign, new RequestCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(JSONObject data) {
                NoticeResponse response = NoticeResponse.fromJson(NoticeResponse.class, data);

                if(response != null) {
                    String code = response.getHeader().code;
                    if (TextUtils.equals(code, "0")) {
                        // moreUrl is updated even when no notices come back, while the picture
                        // fields keep their previous values.
                        moreUrl = response.getNoticeUrl();
                        Notice[] notices = response.getNotices();
                        if (notices != null && notices.length > 0) {
                            picUrl = notices[0].getContent();
                            clickUrl = notices[0].getClickUrl();
                            expireTime = notices[0].getExpireTime();

                            ImageManager.getInstance().download(picUrl);
                        }
                    }
                }
            }

            @Override
            public void onError(JSONObject data) {
                // Reported to the quit callback as NOTICE_NETWORK_ERROR, possibly long before any
                // quit dialog is shown.
                Logger.log(tag, "登出公告接口出错：" + (data == null ? "" : data.toString()));
                notifyQuitCallback(SamsungNoticeSdk.NOTICE_NETWORK_ERROR, "网络连接失败，请检查网络");
            }
        });
    }

    /**
     * Shared by both fetches; the callers pass 1 for the login notice and 2 for the logout notice.
     */
    private void sendNoticeRequest(int modeType, String appId, String packageName, String sign, RequestCallback callback) {
        PopupRequest request = new PopupRequest(modeType, appId, packageName, sign);
        PopupRequester.getInstance().requestPopup(request, callback);
    }

    private void showLoginDialog(final Activity activity, Notice[] notices, String noticeUrl, String title) {
        // A null activity yields NOTICE_PARAMETER_ERROR on the login callback instead of a dialog.
        if (activity == null) {
            Logger.log(tag, "调起登录公告弹窗失败，activity == null");
            notifyLoginCallback(SamsungNoticeSdk.NOTICE_PARAMETER_ERROR, "activity == null");
            return;
        }

        new LoginNoticeDialog.Builder(activity)
                .setNotices(notices)
                .setActionUrl(noticeUrl)
                .setTitle(title)
                .setCancelable(false)
                .show();

        Logger.log(tag, "开始展示登录公告弹窗");
    }

    /**
     * A null activity is reported as NOTICE_PARAMETER_ERROR to the quit callback. Otherwise the
     * picture dialog needs a future expiry and a cached picUrl; e.g. with expireTime 0 (no logout
     * notice yet) the text dialog is shown.
     */
    public void showQuitDialog(final Activity activity) {
        if (activity == null) {
            Logger.log(tag, "调起退出弹窗失败，activity == null");
            notifyQuitCallback(SamsungNoticeSdk.NOTICE_PARAMETER_ERROR, "activity == null");
            return;
        }

        Logger.log(tag, "退出弹窗公告过期时间：" + DeviceInfoUtils.formatTime(expireTime));
        if (expireTime > System.currentTimeMillis() && ImageManager.getInstance().isCached(picUrl)) {
            showImageQuitDialog(activity);
        } else {
            showTextQuitDialog(activity);
        }
    }

    private void showTextQuitDialog(final Activity activity) {
        Logger.log(tag, "开始展示文字退出框");
        new QuitNormalDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(ResourceHelper.getString(activity, "samsung_notice_quit_tip"))
                .setConfirmButton(ResourceHelper.getString(activity, "samsung_notice_quit_game"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Dismisses only while the activity is alive; the quit callback
                                // fires either way, even when dialogInterface is null.
                                if (dialogInterface != null) {
                                    if (activity != null && !activity.isFinishing()) {
                                        dialogInterface.dismiss();
                                    } else {
                                        Logger.log(tag, "关闭dialog时，activity已经被关闭了");
                                    }
                                }
                                notifyQuitCallback(SamsungNoticeSdk.NOTICE_QUIT, "退出游戏");
                            }
                        })
                .setCancelButton(ResourceHelper.getString(activity, "samsung_notice_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reports NOTICE_CANCEL and resets nothing, so the quit dialog can
                                // be shown again.
                                dialogInterface.dismiss();
                                notifyQuitCallback(SamsungNoticeSdk.NOTICE_CANCEL, "取消弹窗");
                            }
                        })
                .show();
    }

    private void showImageQuitDialog(final Activity activity) {
        Logger.log(tag, "开始展示图片退出框");
        new QuitPicDialog.Builder(activity)
                .setCancelable(false)
                .setPicUrl(picUrl)
                .setClickUrl(clickUrl)
                .setConfirmButton(ResourceHelper.getString(activity, "samsung_notice_more_activity"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the web page without dismissing this dialog or calling any
                                // callback; nothing opens if moreUrl is empty.
                                showFullScreenWebDialog(activity, moreUrl);
                            }
                        })
                .setCancelButton(ResourceHelper.getString(activity, "samsung_notice_quit_game"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Same guarded dismiss as the text dialog's quit button; this
                                // button, not cancel, ends with NOTICE_QUIT.
                                if (dialogInterface != null) {
                                    if (activity != null && !activity.isFinishing()) {
                                        dialogInterface.dismiss();
                                    } else {
                                        Logger.log(tag, "关闭dialog时，activity已经被关闭了");
                                    }
                                }
                                notifyQuitCallback(SamsungNoticeSdk.NOTICE_QUIT, "退出游戏");
                            }
                        })
                .show();
    }

    /**
     * 显示全屏web弹窗
     */
    public void showFullScreenWebDialog(Context context, String noticeUrl) {
        // Both guards only log and return, with no callback, so a caller gets no signal that
        // nothing was shown.
        if (TextUtils.isEmpty(noticeUrl)) {
            Logger.log(tag, "展示全屏web弹窗出错，webActivityUrl = null");
            return;
        }
        if (context == null) {
            Logger.log(tag, "展示全屏web弹窗出错，mContext = null");
            return;
        }

        Logger.log(tag, "开始展示全屏web弹窗");
        new WebActivityDialog.Builder(context)
                .setCancelable(false)
                .setUrl(noticeUrl)
                .show();
    }

    public void notifyLoginCallback(int code, String msg) {
        if(loginCallback != null) {
            loginCallback.noticeLoginCallBack(code, msg);
        }
    }

    public void notifyQuitCallback(int code, String msg) {
        if(quitCallback != null) {
            quitCallback.noticeQuitCallBack(code, msg);
        }
        // The callback runs before the reset, so getInstance inside it still returns this manager;
        // afterwards callbacks registered here are unreachable through getInstance.
        if(code == SamsungNoticeSdk.NOTICE_QUIT) { //退出游戏时释放图片缓存和单例
            ImageManager.reset();
            instance = null;
        }
    }


}
