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

import com.samsung.sdk.notice.ui.view.NoticeContentView;
import com.samsung.sdk.notice.SamsungNoticeSdk;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.sdk.notice.main.NoticeManager;
import com.samsung.sdk.notice.request.model.Notice;
import com.samsung.utils.Logger;
import com.samsung.utils.ScreenUtils;

/**
 * Full screen dialog showing a list of notices, built through {@link Builder}.
 * Its title bar has a close button and a right button that opens a url.
 */

public class LoginNoticeDialog extends Dialog {

    private static final String TAG = LoginNoticeDialog.class.getSimpleName();

    public LoginNoticeDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "samsung_notice_dialog"));
    }

    public LoginNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * show() builds the dialog and then decides whether to display it.
     */
    public static class Builder {

        private Context context;
        private CharSequence title;
        private boolean cancelable;
        private Notice[] notices;
        private String actionUrl;
        private NoticeContentView noticeView = null;

        /**
         * Dialogs start non-cancelable, so back and outside touches don't close them unless
         * setCancelable(true) is called.
         */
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
         * Set the title of the dialog.
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setNotices(Notice[] notices) {
            this.notices = notices;
            return this;
        }

        /*
         * Set the url opened by the right button of the title bar.
         */
        public Builder setActionUrl(String url) {
            this.actionUrl = url;
            return this;
        }

        /*
         * Show the dialog unless the activity is finishing.
         * @return The dialog.
         */
        public LoginNoticeDialog show() {
            final LoginNoticeDialog dialog = buildDialog();
            dialog.setCancelable(cancelable);
            // The context must be an Activity, or the cast fails. The dialog is returned even when
            // not shown, so callers should check isShowing.
            if (null != this.context && false == ((Activity) this.context).isFinishing()) {
                dialog.show();
            }else {
                Logger.log(TAG, "显示SamsungNoticeLoginDialog时context为空");
            }
            return dialog;
        }

        /*
         * build dialog
         */
        private LoginNoticeDialog buildDialog() {
            final LoginNoticeDialog dialog = new LoginNoticeDialog(context);

            View view = null;
            // Orientation is read once at build time and picks both the layout and the notice view
            // style.
            final boolean isPortrait = ScreenUtils.isPortrait((Activity) context);
            // vertical dialog style
            if (isPortrait) {
                view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "samsung_layout_notice_dialog_v"), null);
            }
            // horizontal dialog style
            else {
                view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "samsung_layout_notice_dialog_h"), null);
            }
            // The notice view goes into the layout's "dialog_body" frame.
            noticeView = new NoticeContentView(context, isPortrait, notices);

            FrameLayout frameLayout = (FrameLayout) view.findViewById(ResourceHelper.getId(context, "dialog_body"));
            frameLayout.addView(noticeView.getView());
            dialog.setContentView(view);

            // Full screen: width and height both match the parent.
            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            // An empty title keeps whatever text the layout provides.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) view.findViewById(ResourceHelper.getId(context, "dialog_title")))
                        .setText(title);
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

            view.findViewById(ResourceHelper.getId(context, "dialog_title_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismiss is skipped and only logged while the activity is finishing.
                    if (dialog != null && dialog.isShowing()) {
                        if (null != context && false == ((Activity) context).isFinishing()) {
                            dialog.dismiss();
                        }else {
                            Logger.log(TAG, "关闭dialog时，activity已经被关闭了");
                        }
                    }

                    // The notice view is released even if the dialog wasn't dismissed. The login
                    // callback gets code 1 on the first close only.
                    release.onCancel(dialog);
                }
            });

            view.findViewById(ResourceHelper.getId(context, "dialog_title_right_btn")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens actionUrl in a separate full screen web dialog, and this dialog stays
                    // open.
                    NoticeManager.getInstance().showFullScreenWebDialog(context, actionUrl);
                }
            });

            return dialog;
        }
    }


}
