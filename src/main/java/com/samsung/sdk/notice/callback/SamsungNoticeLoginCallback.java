package com.samsung.sdk.notice.callback;

/**
 * NoticeManager.notifyLoginCallback sends these codes, and sends nothing when no callback is set.
 */
public interface SamsungNoticeLoginCallback {

    /**
     * 登陆公告弹窗回调
     * @param code  -1 网络请求异常，0 成功 , -2 传递了空的activity参数
     * @param msg
     */
    public void noticeLoginCallBack(int code, String msg);
}
