/*
 * Binds a list of coupon records to list rows, each showing a face amount with an enlarged number
 * plus threshold, app, model, usage-count and validity texts. getView inflates the row layout
 * looked up by name and keeps a ViewHolder as the view's tag, so recycled rows skip the view
 * lookups. formatAmount fills the amount template before the size span is applied.
 */
package com.samsung.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.interfaces.network.protocol.schemas.CouponActSchema;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.DeviceInfoUtils;

import java.util.List;

/**
 * 用户可用代金券简单的Adapter
 */
public class CouponAdapter extends BaseAdapter {

    /**
     * Held as passed in; a null list counts as zero rows.
     */
    private List<CouponActSchema> coupons;
    private Context context;

    public CouponAdapter(Context context, List<CouponActSchema> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    /**
     * Callers must pass a position below getCount().
     */
    public CouponActSchema getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row view is inflated without attaching (the list attaches it); a recycled view
        // reuses its stored holder.
        if (view == null) {
            int layoutId = ResourceHelper.getLayoutId(context, "ipay_item_activity_coupon");
            view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CouponActSchema coupon = getCoupon(position);
        // Both amount strings must be non-empty. Otherwise amountView is cleared, so a recycled
        // view does not keep another coupon's amount.
        if (!TextUtils.isEmpty(coupon.getAmount()) && !TextUtils.isEmpty(coupon.getAmountStr())) {
            String format = formatAmount(coupon.getAmountStr(), coupon.getAmount());
            SpannableString spanString = new SpannableString(format);
            // For example, amountStr "￥%s" with amount "50" gives "￥50". Characters 1 to 3 ("50")
            // are then drawn at 24dp. A text without the amount gets no span.
            if (format.startsWith("￥") && format.contains(coupon.getAmount())) {
                // indexOf takes the first match of the amount text in the formatted string.
                int start = format.indexOf(coupon.getAmount());
                int end = start + coupon.getAmount().length();
                // AbsoluteSizeSpan takes pixels, so 24dp is converted for the device density
                // first.
                spanString.setSpan(new AbsoluteSizeSpan(DeviceInfoUtils.dpToPx(context, 24.0F)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.amountView.setText(spanString);
        } else {
            viewHolder.amountView.setText("");
        }
        // These five fields are set on every row, so a recycled view shows this coupon's values.
        viewHolder.thresholdView.setText(coupon.getThreshold());
        viewHolder.appLimitView.setText(coupon.getAppLimit());
        viewHolder.modelLimitView.setText(coupon.getModelLimit());
        viewHolder.consumeCountView.setText(coupon.getConsumeCount());
        viewHolder.validTimeView.setText(coupon.getValidTime());
        return view;
    }

    /**
     * Replaces every "%s"; e.g. "满%s可用" with "50" gives "满50可用", which lacks the leading ￥ and
     * gets no span. Templates without "%s" come back unchanged.
     */
    private String formatAmount(String amountStr, String amount) {
        if (amountStr.contains("%s")) {
            return amountStr.replace("%s", amount);
        }
        return amountStr;
    }

    /**
     * Inner class so it can use the adapter's context to resolve view ids by name.
     */
    class ViewHolder {
        /*
         * 代金券面值
         */
        private final TextView amountView;

        /*
         * 代金券门槛
         */
        private final TextView thresholdView;

        /*
         * 代金券针对应用的限制描述
         */
        private final TextView appLimitView;

        /*
         * 代金券针对机型的限制描述
         */
        private final TextView modelLimitView;

        /*
         * 代金券使用的数量限制描述
         */
        private final TextView consumeCountView;

        /*
         * 代金券有效期描述
         */
        private final TextView validTimeView;

        /**
         * Runs once per inflated row; the bind step then reuses these references.
         */
        private ViewHolder(View view) {
            amountView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_coupon_amount"));
            thresholdView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_coupon_threshold"));
            appLimitView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_coupon_app_limit"));
            modelLimitView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_coupon_model_limit"));
            consumeCountView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_coupon_consume_count"));
            validTimeView = (TextView) view.findViewById(ResourceHelper.getId(context, "tv_valid_time"));
        }
    }
}
