package com.samsung.ui.dialog;

/**
 * 按钮式样
 */
public enum ButtonStyle {
    /**
     * 只显示确定按钮
     */
    CONFIRM,
    /**
     * 显示确定和取消按钮
     */
    CONFIRM_CANCEL;
}
