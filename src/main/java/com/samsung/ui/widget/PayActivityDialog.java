/*
 * Shows a fixed-width, non-cancelable dialog about a payment activity and its coupon. It holds a
 * title, an activity title, and either an HTML description or two date ranges and a rule. Builder
 * only stores values. build passes the builder to the private constructor, which inflates the
 * layout, sizes the window, looks up the views, fills them and wires the close and confirm
 * controls, in that order. The built dialog is not shown; the caller must call show.
 */
package com.samsung.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.ScreenUtils;

public class PayActivityDialog extends Dialog {

    /**
     * Kept so the confirm click can read positiveListener at click time. The other builder fields
     * are read once during construction, so later setter calls change only the listener.
     */
    private Builder builder;

    private Context context;

    private View dialogView;

    private ImageView closeButton;

    private TextView titleView;

    private TextView activityTitleView;

    private TextView activityDateView;

    private TextView couponValidityView;

    private TextView couponRuleView;

    private TextView activityDateScopeView;

    private TextView couponValidityScopeView;

    private TextView couponRuleScopeView;

    private View dividerView;

    private TextView confirmButton;

    private TextView htmlDescView;

    /**
     * Private, so the only way to create one is Builder.build, and all content is fixed by the
     * time the constructor returns.
     */
    private PayActivityDialog(Builder builder) {
        super(builder.context, ResourceHelper.getStyle(builder.context, "custom_dialog"));
        this.builder = builder;
        this.context = builder.context;
        init();
    }

    private void init() {
        dialogView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "ipay_pay_activity_dialog"), null);
        // The content view must be set before bindViews looks up views and before the window
        // attributes are adjusted.
        setContentView(dialogView);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A fixed margin of 120 is used here, not a builder setting. The context is cast to
        // Activity, so a non-Activity context throws ClassCastException.
        layoutParams.width = ScreenUtils.getMinSideSpace((Activity) context, 120);
        // setAttributes pushes the changed width back to the window.
        getWindow().setAttributes(layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // bindViews must run first, because fillData and bindListeners use the fields it assigns.
        bindViews(dialogView);
        fillData();
        bindListeners();
    }

    private void bindViews(View view) {
        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(context, "img_dialog_close"));
        titleView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_title"));
        activityTitleView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_activity_title"));
        activityDateView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_activity_date"));
        couponValidityView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_coupon_validity"));
        couponRuleView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_coupon_rule"));
        activityDateScopeView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_activity_date_scope"));
        couponValidityScopeView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_coupon_validity_scope"));
        couponRuleScopeView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_coupon_rule_scope"));
        dividerView = view.findViewById(ResourceHelper.getId(context, "v_splite_line"));
        confirmButton = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_confirm"));
        htmlDescView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_dialog_html_desc"));
    }

    private void fillData() {
        // An empty or null title leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(builder.title)) {
            titleView.setText(builder.title);
        }
        if (!TextUtils.isEmpty(builder.activityTitle)) {
            activityTitleView.setText(builder.activityTitle);
        }
        // A non-empty htmlDesc replaces the date and rule rows. A null from setHtmlDesc counts as
        // empty and falls through to the date branch.
        if (!TextUtils.isEmpty(builder.htmlDesc)) {
            // HTML描述替代日期和规则项显示
            htmlDescView.setVisibility(View.VISIBLE);
            htmlDescView.setText(Html.fromHtml(builder.htmlDesc));
            RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            // With the date and rule rows gone, the divider is anchored below the HTML view so the
            // layout keeps its order.
            dividerLayoutParams.addRule(RelativeLayout.BELOW, ResourceHelper.getId(context, "tv_dialog_html_desc"));
            dividerView.setLayoutParams(dividerLayoutParams);
            activityDateView.setVisibility(View.GONE);
            couponValidityView.setVisibility(View.GONE);
            couponRuleView.setVisibility(View.GONE);
            activityDateScopeView.setVisibility(View.GONE);
            couponValidityScopeView.setVisibility(View.GONE);
            couponRuleScopeView.setVisibility(View.GONE);
        } else {
            StringBuilder activityDateBuilder = new StringBuilder();
            // With start A and end B this gives A至B. With neither set, the defaults of empty text
            // give just 至, and a null passed to a setter appends the text null.
            activityDateBuilder.append(builder.activityStartDate)
                    .append("至")
                    .append(builder.activityEndDate);
            activityDateScopeView.setText(activityDateBuilder.toString());
            StringBuilder couponValidityBuilder = new StringBuilder();
            couponValidityBuilder.append(builder.couponStartDate)
                    .append("至")
                    .append(builder.couponEndDate);
            couponValidityScopeView.setText(couponValidityBuilder.toString());
            // The rule text is shown as given; the default is empty.
            couponRuleScopeView.setText(builder.couponRule);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon only dismisses the dialog and never calls positiveListener.
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs. The listener receives 0 as the
                // which argument rather than a DialogInterface button constant.
                dismiss();
                if (builder.positiveListener != null) {
                    builder.positiveListener.onClick(PayActivityDialog.this, 0);
                }
            }
        });
    }

    public final static class Builder {

        private Context context;

        private CharSequence title;

        /**
         * Date and rule fields default to empty text, so unset values show nothing instead of
         * null.
         */
        private CharSequence activityTitle = "";

        private CharSequence activityStartDate = "";

        private CharSequence activityEndDate = "";

        private CharSequence couponStartDate = "";

        private CharSequence couponEndDate = "";

        private CharSequence couponRule = "";

        /**
         * An empty default keeps the date and rule rows in fillData until setHtmlDesc supplies
         * text.
         */
        private String htmlDesc = "";

        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setActivityTitle(CharSequence activityTitle) {
            this.activityTitle = activityTitle;
            return this;
        }

        public Builder setActivtyStartDate(CharSequence activityStartDate) {
            this.activityStartDate = activityStartDate;
            return this;
        }

        public Builder setActivtyEndDate(CharSequence activityEndDate) {
            this.activityEndDate = activityEndDate;
            return this;
        }

        public Builder setCouponStartDate(CharSequence couponStartDate) {
            this.couponStartDate = couponStartDate;
            return this;
        }

        public Builder setCouponEndDate(CharSequence couponEndDate) {
            this.couponEndDate = couponEndDate;
            return this;
        }

        public Builder setCouponRule(CharSequence couponRule) {
            this.couponRule = couponRule;
            return this;
        }

        public Builder setHtmlDesc(String htmlDesc) {
            this.htmlDesc = htmlDesc;
            return this;
        }

        public Builder setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * Creates and fills the dialog but does not show it.
         */
        public PayActivityDialog build() {
            return new PayActivityDialog(this);
        }
    }
}
