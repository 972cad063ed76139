/*
 * One-method callback interface; implementers define what closeDialog does when invoked.
 */
package com.samsung.sdk.notice.callback;

public interface DialogCloseListener {

    public void closeDialog();
}
