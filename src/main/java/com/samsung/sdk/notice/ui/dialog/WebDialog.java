/*
 * Shows a web page full screen in a dialog whose only content is a WebContentView built from the
 * builder's url. The builder creates the dialog and connects the page's close request to a guarded
 * dismiss. It shows the dialog only when the context is an Activity that is not finishing. The
 * back key goes to the page rather than to the default dialog handling.
 */
package com.samsung.sdk.notice.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.samsung.sdk.notice.callback.DialogCloseListener;
import com.samsung.utils.Logger;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.sdk.notice.ui.view.WebContentView;

/**
 * Each WebDialog holds its own page, set when it is built and cleared when it leaves the window.
 */
public class WebDialog extends Dialog {
    private static final String TAG = WebDialog.class.getSimpleName();
    /**
     * 新建公告界面dialog需要用到的webView
     */
    private WebContentView webView;

    public WebDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "samsung_notice_dialog"));
    }


    public WebDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Because the default is overridden, back never cancels this dialog directly; after detach
     * webView is null, so back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            webView.handleBack();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the reference so this dialog no longer holds the page after it leaves the window.
        webView = null;
    }


    public static class WebDialogBuilder {
        private Context context;
        private boolean cancelable;
        private String url;


        public WebDialogBuilder(Context context) {
            this.context = context;
            // Built dialogs cannot be cancelled unless setCancelable(true) is called before show.
            setCancelable(false);
        }

        public WebDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public WebDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }


        /**
         * The dialog is returned even if it was not shown; the cast requires an Activity context.
         */
        public WebDialog show() {
            final WebDialog dialog = createDialog();
            dialog.setCancelable(cancelable);
            if (context != null && !((Activity) context).isFinishing()) {
                dialog.show();
            } else {
                Logger.error(TAG, "显示SamsungNoticeWebActivityDialog时context为空");
            }
            return dialog;
        }

        private WebDialog createDialog() {
            final WebDialog dialog = new WebDialog(context);
            // The builder can write the private field directly because it is a nested class, and
            // the page exists before the dialog is shown.
            dialog.webView = new WebContentView(context, url);
            dialog.webView.setDialogCloseListener(new DialogCloseListener() {
                @Override
                public void closeDialog() {
                    // Only a showing dialog with a live activity is dismissed; if the activity is
                    // finishing the request is logged, and if the dialog is hidden it is ignored.
                    if (dialog != null && dialog.isShowing()) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            dialog.dismiss();
                        } else {
                            Logger.error(TAG, "关闭dialog时，activity已经被关闭了");
                        }
                    }
                }
            });
            // The page view fills the whole content area, with no separate title layout.
            dialog.setContentView(dialog.webView.getView());

            // These are set before show, so the window is added at full width and height.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            return dialog;
        }
    }
}
