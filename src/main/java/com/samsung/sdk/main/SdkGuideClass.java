/*
 * Shows the user privacy dialog through a guide interface that HubFactory builds from a package
 * and class name, passing the activity, schemas and callback on. It returns silently when the
 * callback or activity is null, so the callback is then never invoked.
 */
package com.samsung.sdk.main;

import android.app.Activity;

import com.samsung.interfaces.callback.IUserProtocolDialogCallback;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.utils.Logger;

public class SdkGuideClass {
	public static final String TAG = SdkGuideClass.class.getSimpleName();

	public static void guideUserPrivacyDialog(Activity activity, GuideSchema[] guideSchema,
											  IUserProtocolDialogCallback iUserProtocolDialogCallback) {
		Logger.i(TAG, "开始引导用户隐私弹窗");
		
		if(iUserProtocolDialogCallback == null){
			Logger.i(TAG, "IUserProtocolDialogCallback not null");
			
			return;
		}
		if(activity == null){
			Logger.i(TAG, "activity not null");
			return;
		}
		HubFactory.getInstance().createGuideInterface("com.samsung.guide", "com.samsung.guide.SdkGuideManager")
		.handlerPrivacyProtocol(activity, guideSchema, iUserProtocolDialogCallback);

	}

}
