package com.samsung.sdk.notice.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.samsung.sdk.notice.ui.view.WebContentView;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.sdk.notice.callback.DialogCloseListener;
import com.samsung.utils.Logger;

/**
 * Full screen dialog loading a url in a web view, built through {@link Builder}.
 */

public class WebActivityDialog extends Dialog {

    private static final String TAG = WebActivityDialog.class.getSimpleName();

    public WebActivityDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "samsung_notice_dialog"));
    }

    public WebActivityDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Back goes to the web view and never reaches super, so back alone doesn't dismiss the dialog.
     */
    @Override
    public void onBackPressed()
    {
        if (webView != null) {
            webView.handleBack();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears this dialog's own view.
        super.onDetachedFromWindow();
        webView = null;
    }

    public static class Builder {

        private Context context;
        private boolean cancelable;
        private String url;

        public Builder(Context context) {
            this.context = context;
            setCancelable(false);
        }

        /*
         * Sets whether the dialog can be cancelled. Default value is false.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /*
         * Set the url to load.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /*
         * Show the dialog unless the activity is finishing.
         * @return The dialog.
         */
        public WebActivityDialog show() {
            final WebActivityDialog dialog = buildDialog();
            dialog.setCancelable(cancelable);
            if (null != this.context && false == ((Activity) this.context).isFinishing()) {
                dialog.show();
            }else {
                Logger.log(TAG, "显示SamsungNoticeWebActivityDialog时context为空");
            }
            // The context must be an Activity. The dialog is returned even when not shown.
            return dialog;
        }

        /*
         * build dialog
         */
        private WebActivityDialog buildDialog() {
            final WebActivityDialog dialog = new WebActivityDialog(context);

            // Each dialog keeps its own view, so back presses go to the dialog they are pressed in.
            dialog.webView = new WebContentView(context, url);
            dialog.webView.setDialogCloseListener(new DialogCloseListener() {
                @Override
                public void closeDialog() {
                    // Dismiss is skipped and only logged while the activity is finishing.
                    if (dialog != null && dialog.isShowing()) {
                        if (null != context && false == ((Activity) context).isFinishing()) {
                            dialog.dismiss();
                        }else {
                            Logger.log(TAG, "关闭dialog时，activity已经被关闭了");
                        }
                    }
                }
            });

            dialog.setContentView(dialog.webView.getView());

            // Full screen: width and height both match the parent.
            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            return dialog;
        }
    }

    /**
     * This dialog's page, set by the builder and cleared when the dialog detaches.
     */
    private WebContentView webView;
}
