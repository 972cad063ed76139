/*
 * Callback with no arguments, run when the user cancels.
 */
package com.samsung.ui.dialog;

public interface CancelCallback {

	/**
	 * 取消的回调
	 */
	public void onCancel();
}
