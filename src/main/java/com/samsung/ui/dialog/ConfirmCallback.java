/*
 * Callback with no arguments, run when the user confirms.
 */
package com.samsung.ui.dialog;

public interface ConfirmCallback {

	/**
	 * 确定回调
	 */
	public void onConfirm();
}
