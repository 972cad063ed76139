/*
 * Quit dialog that shows a picture instead of text. The Builder collects the picture url, the url
 * opened when the picture is tapped, optional buttons and a width percent. buildDialog reuses the
 * quit layout, hides its message view and loads the picture through ImageManager. Tapping the
 * picture opens the click url in NoticeManager's full screen web dialog, and the close view
 * dismisses the dialog and reports a cancel to the quit callback. show displays the dialog only
 * while the Activity is alive, and the context must be an Activity.
 */
package com.samsung.sdk.notice.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.image.ImageManager;
import com.samsung.sdk.notice.SamsungNoticeSdk;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.sdk.notice.main.NoticeManager;
import com.samsung.utils.DeviceInfoUtils;
import com.samsung.utils.Logger;
import com.samsung.utils.ScreenUtils;

/**
 * Quit dialog showing a clickable picture with a close button and optional
 * cancel and confirm buttons, built through {@link Builder}.
 */

public class QuitPicDialog extends Dialog {

    private static final String TAG = QuitPicDialog.class.getSimpleName();

    public QuitPicDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "samsung_notice_dialog"));
    }

    public QuitPicDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    public static class Builder {

        private Context context;
        private boolean cancelable;
        private boolean autoDismiss = false;
        private CharSequence cancelText;
        private CharSequence confirmText;
        private int cancelColor = 0;
        private int confirmColor = 0;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener confirmListener;
        private int width;
        private String picUrl;
        private String clickUrl;

        /**
         * Defaults are not cancelable and a width of 50 percent; picUrl and clickUrl stay null
         * until set.
         */
        public Builder(Context context) {
            this.context = context;
            setCancelable(false);
            setWidth(50);
        }

        /**
         * Percent of screen space passed to ScreenUtils.getMinSideSpace, whose result becomes the
         * window width and also sizes the picture.
         */
        public Builder setWidth(int percent) {
            this.width = percent;
            return this;
        }

        /*
         * Sets whether the dialog can be cancelled. Default value is false.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPicUrl(String url) {
            this.picUrl = url;
            return this;
        }

        /**
         * The picture's click handler reads this field at click time, so a later call on the same
         * Builder changes the url of a dialog already built.
         */
        public Builder setClickUrl(String url) {
            this.clickUrl = url;
            return this;
        }

        /*
         * Set the cancel button of the dialog
         * @param content The text of the cancel button
         * @param listener The {@link DialogInterface.OnClickListener} invoked with BUTTON_NEGATIVE when the cancel button is clicked.
         */
        public Builder setCancelButton(String content, DialogInterface.OnClickListener listener) {
            this.cancelText = content;
            this.cancelListener = listener;
            return this;
        }

        /*
         * Set the confirm button of the dialog
         * @param content The text of the confirm button
         * @param listener The {@link DialogInterface.OnClickListener} invoked with BUTTON_POSITIVE when the confirm button is clicked.
         */
        public Builder setConfirmButton(String content, DialogInterface.OnClickListener listener) {
            this.confirmText = content;
            this.confirmListener = listener;
            return this;
        }

        /**
         * Show the dialog unless the activity is finishing.
         * @return The dialog.
         */
        public QuitPicDialog show() {
            // Each call builds a fresh dialog and applies cancelable afterwards; the dialog is
            // returned even when it was not shown because the Activity is finishing.
            final QuitPicDialog dialog = buildDialog();
            dialog.setCancelable(cancelable);

            if (null != this.context && false == ((Activity) this.context).isFinishing()) {
                dialog.show();
            }else {
                Logger.log(TAG, "显示SamsungNoticeQuitPicDialog时context为空");
            }
            return dialog;
        }

        /**
         * build dialog
         */
        private QuitPicDialog buildDialog() {
            final QuitPicDialog dialog = new QuitPicDialog(context);

            View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "samsung_layout_notice_quit_dialog"), null);
            dialog.setContentView(view);

            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The window width is set in pixels from the percent, and the picture width below is
            // derived from it.
            params.width = ScreenUtils.getMinSideSpace((Activity) this.context, width);

            scrollView = (ScrollView)view.findViewById(ResourceHelper.getId(context, "sv_dialog"));
            lineView = view.findViewById(ResourceHelper.getId(context, "v_dialog_line_vertical"));

            // A button whose text is null is hidden together with the shared vertical divider, so
            // the divider remains only when both buttons have text.
            if (null != confirmText) {
                confirmButton = ((TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_confirm")));
                if (0 != confirmColor) {
                    confirmButton.setTextColor(confirmColor);
                }
                confirmButton.setText(confirmText);
                confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The confirm click does not dismiss the dialog; the listener receives the
                        // dialog and BUTTON_POSITIVE and decides what to do.
                        if (null != confirmListener) {
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                view.findViewById(ResourceHelper.getId(context, "tv_dialog_confirm")).setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            if (null != cancelText) {
                cancelButton = ((TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_cancel")));
                if (0 != cancelColor) {
                    cancelButton.setTextColor(cancelColor);
                }
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Likewise, the cancel listener receives BUTTON_NEGATIVE and must dismiss
                        // the dialog itself if that is wanted.
                        if (null != cancelListener) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                view.findViewById(ResourceHelper.getId(context, "tv_dialog_cancel")).setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            View msgView = view.findViewById(ResourceHelper.getId(context, "tv_dialog_msg"));
            // The layout is shared with the text quit dialog, so the message view is hidden and
            // the picture and close views used here are made visible.
            msgView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view.findViewById(ResourceHelper.getId(context, "dialog_quit_pic"));
            imageView.setVisibility(View.VISIBLE);

            // The picture is requested at the window width less 4 dp converted to pixels; e.g. a
            // 600 px window with a conversion of 8 px gives 592.
            ImageManager.getInstance().show(imageView, picUrl, params.width - DeviceInfoUtils.dpToPx(context, 4.0F));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickUrl is passed as it stands, including null when setClickUrl was never
                    // called.
                    NoticeManager.getInstance().showFullScreenWebDialog(context, clickUrl);
                }
            });

            View closeView = view.findViewById(ResourceHelper.getId(context, "dialog_close"));
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only a showing dialog whose Activity is not finishing; otherwise
                    // it only logs.
                    if (dialog != null && dialog.isShowing()) {
                        if (null != context && false == ((Activity) context).isFinishing()) {
                            dialog.dismiss();
                        }else {
                            Logger.log(TAG, "关闭dialog时，activity已经被关闭了");
                        }
                    }

                    // The quit callback gets NOTICE_CANCEL on each click of the close view, even
                    // when the dialog was not dismissed.
                    NoticeManager.getInstance().notifyQuitCallback(SamsungNoticeSdk.NOTICE_CANCEL, "取消弹窗");
                }
            });

            return dialog;
        }

        /**
         * Views from the most recent build; the button fields are set only when their text is
         * non-null.
         */
        private ScrollView scrollView;
        private View lineView;
        private TextView cancelButton;
        private TextView confirmButton;
    }

}
