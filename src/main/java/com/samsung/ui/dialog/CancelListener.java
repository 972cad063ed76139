/*
 * Callback that CommonDialog's cancel button runs just before the dialog dismisses.
 */
package com.samsung.ui.dialog;

/**
 * 按钮回调
 */
public interface CancelListener {
    void onCancel();
}
