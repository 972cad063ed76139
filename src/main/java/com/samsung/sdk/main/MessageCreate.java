package com.samsung.sdk.main;

import android.os.Bundle;
import android.os.Message;

/**
 * Builds the handler message PayBaseActivity reads: the tip in obj and the reply for the game in
 * the bundle under "AppResp".
 */
public class MessageCreate {

    public static Message createMessage(int what, String msg, String appResp) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = msg;
        Bundle bundle = new Bundle();
        bundle.putString("AppResp", appResp);
        message.setData(bundle);
        return message;
    }
}
