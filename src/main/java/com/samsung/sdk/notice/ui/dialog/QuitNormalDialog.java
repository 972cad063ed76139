/*
 * Quit dialog built in two steps. The Builder collects text, button labels, listeners and a width
 * percent. show then calls buildDialog, which inflates the quit layout, sizes the window and wires
 * or hides each button, and shows the dialog only if the Activity is still alive. The Builder also
 * keeps references to the views of the last dialog it built. The context must be an Activity,
 * because buildDialog and show cast it.
 */
package com.samsung.sdk.notice.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.Logger;
import com.samsung.utils.ScreenUtils;

/**
 * Quit dialog showing a text message with optional cancel and confirm buttons,
 * built through {@link Builder}.
 */

public class QuitNormalDialog extends Dialog {

    private static final String TAG = QuitNormalDialog.class.getSimpleName();

    public QuitNormalDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "samsung_notice_dialog"));
    }

    public QuitNormalDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private boolean cancelable;
        private boolean centerMessage = false;
        private CharSequence message;
        private CharSequence cancelText;
        private CharSequence confirmText;
        private int cancelColor = 0;
        private int confirmColor = 0;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener confirmListener;
        private int width;

        /**
         * Defaults are not cancelable and a width of 50 percent.
         */
        public Builder(Context context) {
            this.context = context;
            setCancelable(false);
            setWidth(50);
        }

        /**
         * The percent is passed to ScreenUtils.getMinSideSpace when the dialog is built; it has no
         * effect on a dialog already built.
         */
        public Builder setWidth(int percent) {
            this.width = percent;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * A null content hides the cancel button at build time even when a listener is given; the
         * listener alone does not show the button.
         */
        public Builder setCancelButton(String content, DialogInterface.OnClickListener listener) {
            this.cancelText = content;
            this.cancelListener = listener;
            return this;
        }

        public Builder setConfirmButton(String content, DialogInterface.OnClickListener listener) {
            this.confirmText = content;
            this.confirmListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on every call, so calling show twice gives two separate dialogs. The
         * dialog is returned even when the Activity is finishing and it was not shown.
         */
        public QuitNormalDialog show() {
            final QuitNormalDialog dialog = buildDialog();
            dialog.setCancelable(cancelable);

            if (null != this.context && false == ((Activity) this.context).isFinishing()) {
                dialog.show();
            }else {
                Logger.log(TAG, "显示SamsungNoticeQuitNormalDialog时context为空");
            }

            return dialog;
        }

        private QuitNormalDialog buildDialog() {
            final QuitNormalDialog dialog = new QuitNormalDialog(context);
            View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "samsung_layout_notice_quit_dialog"), null);

            dialog.setContentView(view);

            // The width is written into the dialog window's own attributes object.
            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ScreenUtils.getMinSideSpace((Activity) this.context, width);

            scrollView = (ScrollView)view.findViewById(ResourceHelper.getId(context, "sv_dialog"));
            lineView = view.findViewById(ResourceHelper.getId(context, "v_dialog_line_vertical"));

            // Each button with no text is hidden together with the vertical divider, so the
            // divider shows only when both buttons have text.
            if (null != confirmText) {
                confirmButton = ((TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_confirm")));
                if (0 != confirmColor) {
                    confirmButton.setTextColor(confirmColor);
                }
                confirmButton.setText(confirmText);
                confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clicking does not dismiss the dialog; the listener gets the dialog and
                        // BUTTON_POSITIVE and must dismiss it itself. A null listener makes the
                        // click do nothing.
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
                        // As with confirm, the listener receives BUTTON_NEGATIVE and is
                        // responsible for dismissing.
                        if (null != cancelListener) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                view.findViewById(ResourceHelper.getId(context, "tv_dialog_cancel")).setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            TextView msgTextView = ((TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_msg")));
            msgTextView.setVisibility(View.VISIBLE);

            // The 140 is in pixels, as TextView.setMinHeight takes it; it applies only when a
            // title is set.
            if (false == TextUtils.isEmpty(title)) {
                msgTextView.setMinHeight(140);
            }

            if (centerMessage) {
                msgTextView.setGravity(Gravity.CENTER);
            }

            // ScrollingMovementMethod lets a message longer than the view scroll inside the
            // TextView; an empty or null message leaves the view visible with empty text.
            if (false == TextUtils.isEmpty(message)) {
                msgTextView.setVisibility(View.VISIBLE);
                msgTextView.setText(message);
                msgTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                msgTextView.setText("");
            }

            return dialog;
        }

        /**
         * Views from the most recent buildDialog call. cancelButton and confirmButton are assigned
         * only when their text is set, so otherwise they keep values from an earlier build.
         */
        private ScrollView scrollView;
        private View lineView;
        private TextView cancelButton;
        private TextView confirmButton;
    }

}
