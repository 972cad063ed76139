/*
 * Builds and shows a rounded dialog with an optional title, a scrollable message and up to two
 * text buttons. Builder gathers settings through chained setters. show has createDialog inflate
 * the layout, hide the title bar or either button whose text is unset, and set the window width
 * from the margin through ScreenUtils. It then applies cancelability and shows the dialog. Button
 * clicks only forward to the supplied listeners, which receive the dialog and a DialogInterface
 * button constant.
 */
package com.samsung.ui.widget;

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
import com.samsung.utils.ScreenUtils;

public class IpayCommonDialog extends Dialog {
    /**
     * Default margin that the Builder passes to ScreenUtils.getMinSideSpace when setMargin is not
     * called.
     */
    public static final int DIALOG_MARGIN_94 = 94;

    public IpayCommonDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "custom_dialog"));
    }

    public IpayCommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Dialog builder, consisting of a title, message and up to two buttons.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private boolean cancelable;
        private int margin;
        private boolean messageCenter = false;

        private CharSequence message;
        private CharSequence negativeText;
        private CharSequence positiveText;
        /**
         * A value of 0 means the layout's own text color is kept, so a color whose int value is
         * exactly 0 cannot be applied.
         */
        private int negativeColor = 0;
        private int positiveColor = 0;
        /**
         * OnClickListener resolves to DialogInterface.OnClickListener, which the enclosing class
         * inherits through Dialog.
         */
        private OnClickListener negativeListener;
        private OnClickListener positiveListener;

        /**
         * These view fields are reassigned on every createDialog call, so after a second show they
         * refer to the newer dialog's views.
         */
        private TextView positiveButton;
        private TextView negativeButton;
        private View dividerView;
        private ScrollView scrollView;


        public Builder(Context context) {
            this.context = context;
            // These defaults give a non-cancelable dialog that uses DIALOG_MARGIN_94 unless the
            // setters are called.
            setCancelable(false);
            setMargin(DIALOG_MARGIN_94);
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        /**
         * <p>
         * Sets whether the dialog is cancelable or not. Default is false.
         * </p>
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set the title display
         *
         * @param title The resource id of the string resource to use. Can be
         *              formatted text.
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        /**
         * Set the title display
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Set the message of the dialog
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * set message content in center
         */
        public Builder setMessageCenter(boolean messageCenter) {
            this.messageCenter = messageCenter;
            return this;
        }

        /**
         * Set the text and listener of the negative button
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the text, color and listener of the negative button
         */
        public Builder setNegativeButton(String text, int color, OnClickListener listener) {
            this.negativeText = text;
            this.negativeColor = color;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the text and listener of the positive button
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the text, color and listener of the positive button
         */
        public Builder setPositiveButton(String text, int color, OnClickListener listener) {
            this.positiveText = text;
            this.positiveColor = color;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Creates a {@link IpayCommonDialog} with the arguments supplied to this builder
         * and shows it.
         */
        public IpayCommonDialog show() {
            IpayCommonDialog dialog = createDialog();
            // Cancelability is set before show, so it applies from the first frame.
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }

        private IpayCommonDialog createDialog() {
            final IpayCommonDialog dialog = new IpayCommonDialog(context);
            View layout = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "ipay_layout_dialog_bg_round_rectangle"), null);
            dialog.setContentView(layout);
            // A null or empty title hides the whole title bar rather than showing an empty header.
            if (!TextUtils.isEmpty(title)) {
                layout.findViewById(ResourceHelper.getId(context, "ipay_dialog_title_bar")).setVisibility(View.VISIBLE);
                TextView titleTextView = (TextView) layout.findViewById(ResourceHelper.getId(context,
                        "dialog_title"));
                titleTextView.setText(title);
            } else {
                layout.findViewById(ResourceHelper.getId(context, "ipay_dialog_title_bar")).setVisibility(View.GONE);
            }
            // 根据边距重设dialog的宽度
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The context is cast to Activity, so a builder made with any other Context throws
            // ClassCastException here.
            layoutParams.width = ScreenUtils.getMinSideSpace((Activity) context, margin);
            scrollView = (ScrollView) layout.findViewById(ResourceHelper.getId(context, "sv_dialog"));
            dividerView = layout.findViewById(ResourceHelper.getId(context, "v_dialog_line_vertical"));
            // Only a null text hides the button; an empty string still shows an empty, clickable
            // button.
            if (positiveText != null) {
                positiveButton = (TextView) layout.findViewById(ResourceHelper.getId(context,
                        "tv_dialog_confirm"));
                if (positiveColor!=0) positiveButton.setTextColor(positiveColor);
                positiveButton.setText(positiveText);
                positiveButton
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The click does not dismiss the dialog; the listener gets the
                                // dialog with BUTTON_POSITIVE and must dismiss it if needed.
                                if (positiveListener != null) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            }
                        });
            } else {
                layout.findViewById(ResourceHelper.getId(context,
                        "tv_dialog_confirm")).setVisibility(View.GONE);
                // The divider is hidden when either button is missing, so it only shows when both
                // button texts are set.
                dividerView.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                negativeButton = (TextView) layout.findViewById(ResourceHelper.getId(context,
                        "tv_dialog_cancel"));
                if (negativeColor!=0)negativeButton.setTextColor(negativeColor);
                negativeButton.setText(negativeText);
                negativeButton
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (negativeListener != null) {
                                    // As with the positive button, this forwards BUTTON_NEGATIVE
                                    // and leaves dismissal to the listener.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        });
            } else {
                layout.findViewById(ResourceHelper.getId(context,
                        "tv_dialog_cancel")).setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }

            TextView messageTextView = ((TextView) layout.findViewById(ResourceHelper.getId(context,
                    "tv_dialog_msg")));
            if (!TextUtils.isEmpty(title)) {
                // With a title present, the message view gets a minimum height of 140 pixels.
                messageTextView.setMinHeight(140);

            }
            // Without setMessageCenter(true), the message keeps the gravity set in the layout.
            if (messageCenter){
                messageTextView.setGravity(Gravity.CENTER);
            }
            if (!TextUtils.isEmpty(message)) {
                messageTextView.setText(message);
                // ScrollingMovementMethod lets a long message scroll inside the text view.
                messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                // An empty or null message shows this placeholder text instead of a blank body.
                messageTextView.setText("未设置弹窗信息");
            }
            return dialog;
        }
    }
}
