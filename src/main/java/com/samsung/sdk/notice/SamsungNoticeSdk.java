/*
 * Public entry points that show the login and quit notice dialogs. Each call checks its arguments
 * and reports NOTICE_PARAMETER_ERROR through the callback where one exists. It then drops calls
 * made within 500 ms of the last accepted one, stores the application context in NoticeAppContext,
 * puts the callback on the NoticeManager singleton and asks it to show the dialog. Both methods
 * share one lastCallTime, so a quit call made right after a login call also counts as a duplicate.
 */
package com.samsung.sdk.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.sdk.notice.callback.SamsungNoticeLoginCallback;
import com.samsung.sdk.notice.callback.SamsungNoticeQuitCallback;
import com.samsung.sdk.notice.main.NoticeManager;
import com.samsung.utils.Logger;

/**
 * 提供三星游戏SDK的入口
 *
 */
public class SamsungNoticeSdk {


    private static final String LOG_TAG = SamsungNoticeSdk.class.getSimpleName();

    /**
     * Result codes for the callbacks; this class itself only ever sends NOTICE_PARAMETER_ERROR.
     */
    public static final int NOTICE_PARAMETER_ERROR = -2;//三星游戏入参异常
    public static final int NOTICE_NETWORK_ERROR = -1;//三星游戏网络异常
    public static final int NOTICE_NO_DATA = 0;//没拉到数据
    public static final int NOTICE_CANCEL = 1;//取消
    public static final int NOTICE_QUIT = 2;//退出游戏
    private static long lastCallTime;

    /**
     * 显示用户的登录界面
     *
     * @param activity      需要登录的Activity
     * @param appId         游戏id
     * @param sign          防伪造的标识符
     * @param loginCallback 接口回调
     */
    public static void showLoginNotice(Activity activity, String appId, String sign,
                                       SamsungNoticeLoginCallback loginCallback) {
        // A null login callback is allowed: the checks below still run, and failures are then only
        // logged.
        if (loginCallback == null) {
            Logger.log(LOG_TAG, "callBack == null ，回调为非必须，流程继续");
        }
        if (null == activity) {
            Logger.log(LOG_TAG, "Activity is null ");
            if (loginCallback != null) {
                loginCallback.noticeLoginCallBack(NOTICE_PARAMETER_ERROR, "Activity is null");
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            Logger.log(LOG_TAG, "appID is null ");
            if (loginCallback != null) {
                loginCallback.noticeLoginCallBack(NOTICE_PARAMETER_ERROR, "appid is null");
            }
            return;
        }
        if (TextUtils.isEmpty(sign)) {
            Logger.log(LOG_TAG, "sign is null ");
            if (loginCallback != null) {
                loginCallback.noticeLoginCallBack(NOTICE_PARAMETER_ERROR, "sign is null");
            }
            return;
        }

        // A rejected duplicate returns without calling the callback and without touching
        // NoticeManager.
        if (!isNotDuplicateCall()) {
            Logger.log(LOG_TAG, "请勿重复提交");
            return;
        }
        NoticeAppContext.getInstance().setAppContext(activity);
        String packageName = activity.getPackageName();
        Logger.log(LOG_TAG, "开始调用登录弹窗接口,appid = " + appId + ",packageName = " + packageName);
        // Overwrites any earlier login callback on NoticeManager, with null too, before the dialog
        // is requested.
        NoticeManager.getInstance().loginCallback = loginCallback;
        NoticeManager.getInstance().showLoginNotice(activity, appId, packageName, sign);
    }

    /**
     * 显示用户的退出界面
     *
     * @param noticeQuitCallback 接口回调
     */
    public static void showQuitNotice(Activity activity, SamsungNoticeQuitCallback noticeQuitCallback) {
        // Unlike login, a null quit callback ends the call with only a log entry, before the
        // activity is even checked.
        if (noticeQuitCallback == null) {
            Logger.log(LOG_TAG, "showQuitNotice noticeQuitCallback is null ");
            return;
        }
        if (null == activity) {
            Logger.log(LOG_TAG, "Activity is null ");
            noticeQuitCallback.noticeQuitCallBack(NOTICE_PARAMETER_ERROR, "Activity is null");
            return;
        }

        // Shares the 500 ms window with showLoginNotice; a rejected call returns silently.
        if (!isNotDuplicateCall()) {
            Logger.log(LOG_TAG, "请勿重复提交");
            return;
        }
        NoticeAppContext.getInstance().setAppContext(activity);
        Logger.log(LOG_TAG, "开始调用退出弹窗");
        NoticeManager.getInstance().quitCallback = noticeQuitCallback;
        NoticeManager.getInstance().showQuitDialog(activity);
    }

    // 距上次调用不超过500毫秒视为重复调用
    private static boolean isNotDuplicateCall() {
        try {
            long time = System.currentTimeMillis();
            // With lastCallTime at 10000, a call at 10400 returns false and leaves lastCallTime
            // unchanged. A call at 10600 then passes (600 > 500) and sets lastCallTime to 10600.
            // The first call compares against 0 and passes, and Math.abs also rejects a clock that
            // stepped back by up to 500 ms.
            if (Math.abs(time - lastCallTime) <= 500L) {
                return false;
            }
            lastCallTime = time;
        } catch (Exception e) {
            return true;
        }
        return true;
    }
}
