/*
 * Builds and shows a result dialog with a title, an HTML-formatted message and one confirm
 * control. Builder stores chained settings. showCouponResultDialog has createDialog inflate the
 * coupon result layout, fill the title and its optional color, render the message through
 * Html.fromHtml, and wire the confirm control to the positive listener. It also sets the window
 * width from the margin, then applies cancelability and shows the dialog.
 */
package com.samsung.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.ScreenUtils;

public class IpayCouponResultDialog extends Dialog {
    /**
     * Default margin the Builder uses for the window width when setMargin is not called.
     */
    public static final int DIALOG_MARGIN_94 = 94;

    public IpayCouponResultDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "custom_dialog"));
    }

    public IpayCouponResultDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Dialog builder, consisting of a title, an HTML message and a confirm button.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private boolean cancelable;
        private int margin;
        /**
         * 0 (setTitleColor never called) keeps the layout's title color.
         */
        private int titleColor;

        private String message;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
            // Defaults are a non-cancelable dialog with DIALOG_MARGIN_94.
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

        public Builder setTitleColor(int color) {
            this.titleColor = color;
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
         * Set the message of the dialog, as HTML
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * OnClickListener resolves to DialogInterface.OnClickListener through the Dialog
         * superclass, which matches the field type.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * Creates a {@link IpayCouponResultDialog} with the arguments supplied to this builder
         * and shows it.
         */
        public IpayCouponResultDialog showCouponResultDialog() {
            IpayCouponResultDialog dialog = createDialog();
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }

        private IpayCouponResultDialog createDialog() {
            final IpayCouponResultDialog dialog = new IpayCouponResultDialog(context);
            View layout = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "ipay_layout_dialog_coupon_result"), null);
            dialog.setContentView(layout);
            TextView titleTextView = (TextView) layout.findViewById(ResourceHelper.getId(context,
                    "dialog_convert_coupon_status_title"));
            // The title is not checked; a null title leaves the view showing empty text.
            titleTextView.setText(title);
            if (titleColor != 0) {
                titleTextView.setTextColor(titleColor);
            }

            TextView messageTextView = (TextView) layout.findViewById(ResourceHelper
                    .getId(context, "dialog_convert_coupon_status_tip"));
            // A null message becomes an empty string, so Html.fromHtml only receives real text,
            // and its tags are rendered as styled spans.
            messageTextView.setText(message == null ? "" : Html.fromHtml(message));
            messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The confirm control is always wired, but it does not dismiss the dialog. With no
            // listener set, clicking does nothing, and a non-cancelable dialog stays open until
            // code dismisses it.
            layout.findViewById(ResourceHelper.getId(context, "dialog_sure")).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (positiveListener != null) {
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    }
            );
            // 根据边距重设dialog的宽度
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException.
            layoutParams.width = ScreenUtils.getMinSideSpace((Activity) context, margin);
            return dialog;
        }
    }
}
