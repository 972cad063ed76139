package com.samsung.sdk.notice.callback;

/**
 * Code 2 also makes NoticeManager reset its image cache and drop its singleton.
 */
public interface SamsungNoticeQuitCallback {

    /**
     * 退出弹窗回调
     * @param code  -1 网络请求异常，1 取消弹窗 ,2 退出游戏 , -2 传递了空的activity参数
     * @param msg
     */
    public void noticeQuitCallBack(int code, String msg);

}
