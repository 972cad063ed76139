package com.samsung.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.samsung.ui.resource.ResourceHelper;

/**
 * 加载弹框
 * 
 */
public class IPayLoadingDialog extends ProgressDialog {
	/**
	 * Holds only the dialog from the latest showDialog call; a new call dismisses the one it held
	 * before replacing it.
	 */
	private static IPayLoadingDialog			currentDialog;

	/**
	 * 显示加载进度条
	 */
	public static void showDialog(Activity activity, String message) {
		// On a null or finishing activity nothing is shown and currentDialog keeps its previous
		// value.
		if (activity != null && !activity.isFinishing()) {
			dismissDialog();
			currentDialog = new IPayLoadingDialog(activity,
					ResourceHelper.getStyle(activity, "custom_dialog"));
			currentDialog.setMessage(message);
			currentDialog.show();
		}
	}

	/**
	 * 销毁进度条
	 */
	public static void dismissDialog() {
		if (currentDialog == null) {
			return;
		}
		// The static path relies on the stored context being an Activity, since it is cast here.
		Activity curActivity = (Activity) currentDialog.mActivity;
		// A showing dialog is dismissed even while its activity finishes, and the reference is
		// always cleared, so neither outlives the activity.
		if (curActivity != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		currentDialog = null;
	}

	public Context	mActivity;

	public IPayLoadingDialog(Context context, int theme) {
		super(context, theme);
		this.mActivity = context;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	public IPayLoadingDialog(Context context) {
		super(context);
		this.mActivity = context;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	private String	message;

	/**
	 * 设置提示信息
	 */
	public void setMessage(String message) {
		// Kept in this field rather than passed to ProgressDialog, so the text reaches the screen
		// only in show().
		this.message = message;
	}

	public void setMessage(int resId) {
		message = getContext().getString(resId);
	}

	public void setMessage(CharSequence message) {
		this.message = message.toString();
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The layout is set after the window is shown, on every show; a null or empty message
		// shows the default text.
		setContentView(ResourceHelper.getLayout(getContext(), "ipay_loading_dialog"));
		TextView msgText = (TextView) this.findViewById(ResourceHelper.getId(getContext(),
				"dialog_msg"));
		msgText.setText(TextUtils.isEmpty(message) ? "正在加载" : message);
	}
}
