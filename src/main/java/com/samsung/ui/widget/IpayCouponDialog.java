package com.samsung.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.ScreenUtils;

/**
 * Dialog that shows a caller-supplied view at a width derived from the margin.
 */
public class IpayCouponDialog extends Dialog {
    public static final int DIALOG_MARGIN_94 = 94;

    public IpayCouponDialog(Context context) {
        this(context, ResourceHelper.getStyle(context, "custom_dialog"));
    }

    public IpayCouponDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Dialog builder that shows a given content view.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private boolean cancelable;
        private int margin;

        /**
         * A view can have only one parent, so the same view should not be put into a second dialog
         * while an earlier one still holds it.
         */
        private View contentView;

        public Builder(Context context) {
            this.context = context;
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
         * Set Content View
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Creates a {@link com.samsung.ui.widget.IpayCouponDialog} with the arguments supplied to this builder
         * and shows it.
         */
        public com.samsung.ui.widget.IpayCouponDialog show() {
            com.samsung.ui.widget.IpayCouponDialog dialog = createDialog();
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }

        private com.samsung.ui.widget.IpayCouponDialog createDialog() {
            final com.samsung.ui.widget.IpayCouponDialog dialog = new com.samsung.ui.widget.IpayCouponDialog(context);
            // Content is set before the window attributes are read below.
            dialog.setContentView(contentView);
            // 根据边距重设dialog的宽度
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // context must be an Activity for this cast; the margin is 94 unless setMargin was
            // called.
            layoutParams.width = ScreenUtils.getMinSideSpace((Activity) context, margin);
            return dialog;
        }
    }
}
