package com.samsung.interfaces;

import android.app.Activity;

import com.samsung.interfaces.callback.IUserProtocolDialogCallback;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;

/**
 * Guide plug-in (privacy consent), created by class name through HubFactory.
 */
public interface ISdkGuideInterface {

    void handlerPrivacyProtocol(Activity activity, GuideSchema[] guideSchema,
                                IUserProtocolDialogCallback callback);
}
