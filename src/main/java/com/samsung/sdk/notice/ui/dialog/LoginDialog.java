/*
 * Builds and shows a full-screen notice dialog whose body is a NoticeContentView listing the given
 * notices. The nested builder collects the title, items, url and cancelability, then show creates
 * the dialog and displays it only if the Activity is not finishing. The close button and
 * cancelling share one listener, which releases the notice view and reports a cancel to
 * NoticeManager. The right title button opens the url in NoticeManager's full-screen web dialog.
 * The context must be an Activity, because it is cast to one for the finishing and orientation
 * checks.
 */
package com.samsung.sdk.notice.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.utils.Logger;
import com.samsung.sdk.notice.SamsungNoticeSdk;
import com.samsung.sdk.notice.main.NoticeManager;
import com.samsung.sdk.notice.request.model.Notice;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.sdk.notice.ui.view.NoticeContentView;
import com.samsung.utils.ScreenUtils;

public class LoginDialog extends Dialog {
    private static final String TAG = LoginDialog.class.getSimpleName();

    public LoginDialog(Context context) {
        // The theme comes from the style resource named samsung_notice_dialog, looked up through
        // ResourceHelper.
        this(context, ResourceHelper.getStyle(context, "samsung_notice_dialog"));
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * noticeView is set by createDialog and cleared by the release listener, and that null check
     * is how the listener tells a first close from a later one.
     */
    public static class NoticeDialogBuilder {
        private Context context;
        private boolean cancelable;
        private CharSequence title;
        private Notice[] items;
        private String url;
        private NoticeContentView noticeView = null;

        public NoticeDialogBuilder(Context context) {
            this.context = context;
            // Dialogs built here cannot be cancelled unless setCancelable(true) is called before
            // show.
            setCancelable(false);
        }

        public NoticeDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public NoticeDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }


        public NoticeDialogBuilder setItems(Notice[] items) {
            this.items = items;
            return this;
        }

        public NoticeDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * The dialog is returned even when it was not shown, so callers cannot assume that
         * isShowing is true.
         */
        public LoginDialog show() {
            final LoginDialog dialog = createDialog();
            dialog.setCancelable(cancelable);
            // This cast needs an Activity context; when the activity is finishing, showing is
            // skipped and an error is logged.
            if (context != null && !((Activity) context).isFinishing()) {
                dialog.show();
            } else {
                Logger.error(TAG, "显示SamsungNoticeLoginDialog时context为空");
            }
            return dialog;
        }


        private LoginDialog createDialog() {
            final LoginDialog dialog = new LoginDialog(context);

            View layout;
            // The orientation at build time picks the layout: the _v layout in portrait and the _h
            // layout otherwise; rotating later does not rebuild it.
            boolean isPortrait = ScreenUtils.isPortrait((Activity) context);

            if (isPortrait) {
                layout = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "samsung_layout_notice_dialog_v"), null);
            } else {
                layout = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "samsung_layout_notice_dialog_h"), null);
            }

            // isPortrait is passed on so the notice view matches the chosen layout; items is
            // passed as it stands, null included.
            noticeView = new NoticeContentView(context, isPortrait, items);

            FrameLayout body = (FrameLayout) layout.findViewById(ResourceHelper.getId(context, "dialog_body"));
            // Both layouts must contain a FrameLayout with the id dialog_body, or findViewById
            // returns null and addView throws.
            body.addView(noticeView.getView());

            dialog.setContentView(layout);
            // These are set before show, so the window is added at full width and height.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            // A null or empty title leaves the layout's own title text in place.
            if (!TextUtils.isEmpty(title)) {
                TextView dialog_title = (TextView) layout.findViewById(ResourceHelper.getId(context, "dialog_title"));
                dialog_title.setText(title);
            }

            // Releases the notice view and reports code 1 on the first close only, whether by the
            // close button or, on a cancelable dialog, by back or an outside touch.
            final DialogInterface.OnCancelListener release = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (noticeView != null) {
                        noticeView.release();
                        noticeView = null;
                        NoticeManager.getInstance().notifyLoginCallback(SamsungNoticeSdk.NOTICE_CANCEL, "取消弹窗");
                    }
                }
            };
            dialog.setOnCancelListener(release);

            // Both layouts must provide views with the ids dialog_title_close and
            // dialog_title_right_btn, or setting their listeners throws.
            layout.findViewById(ResourceHelper.getId(context, "dialog_title_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            dialog.dismiss();
                        } else {
                            Logger.error(TAG, "关闭dialog时，activity已经被关闭了");
                        }
                    }
                    // The release and the callback run even when dismiss was skipped because the
                    // dialog was hidden or the activity was finishing, but only on the first close.
                    release.onCancel(dialog);
                }
            });

            layout.findViewById(ResourceHelper.getId(context, "dialog_title_right_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing here dismisses this dialog; url is null if setUrl was never called.
                    NoticeManager.getInstance().showFullScreenWebDialog(context, url);
                }
            });
            return dialog;
        }
    }
}
