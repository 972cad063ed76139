/*
 * Callback that CommonDialog's confirm button runs just before the dialog dismisses.
 */
package com.samsung.ui.dialog;

/**
 * 按钮回调
 */
public interface ConfirmListener {
    void onConfirm();
}
