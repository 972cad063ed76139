/*
 * Builds a vertical layout with one list of notice entries and handles taps on them. initLayout
 * creates the adapter, which reads the shared items list directly, so it must run before any click
 * arrives. Each tap is first logged with the entry's name. The tap then goes to a listener set
 * through setListener, or is dispatched by the entry's URL prefix to a web page, a coupon dialog
 * or a protocol dialog. Opening a web entry clears its read dot and refreshes the list, so the
 * change shows at once.
 */
package com.samsung.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.guide.ui.dialog.protocol.ProtocolDialog;
import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.protocol.schemas.OpListSchema;
import com.samsung.sdk.main.WebActivity;
import com.samsung.ui.activity.PayBaseActivity;
import com.samsung.ui.dialog.ButtonStyle;
import com.samsung.ui.dialog.CommonDialog;
import com.samsung.ui.dialog.ConfirmCallback;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IpayCouponDialog;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心视图
 */
public class NoticeListView implements AdapterView.OnItemClickListener {
    /**
     * Host activity: the context for views and dialogs, the starter of other activities, and the
     * target of exitApp from the protocol dialog.
     */
    private PayBaseActivity activity;

    /**
     * Entries shown and acted on; the adapter and the click handler both index this same list by
     * row position.
     */
    private List<OpListSchema> items;
    private NoticeListAdapter adapter;
    /**
     * Optional override: when set, it receives every tap after logging, and the built-in URL
     * dispatch is skipped.
     */
    private android.widget.AdapterView.OnItemClickListener listener;

    public NoticeListView(PayBaseActivity activity, List<OpListSchema> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setListener(android.widget.AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public LinearLayout initLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The expanding list reports the full height of all rows, so the wrap-content height it
        // gets below fits every entry.
        MyListView listView = new MyListView(activity, null);
        listView.setDividerHeight(0);

        adapter = new NoticeListAdapter(activity);
        listView.setAdapter(adapter);
        // Taps come back to this object's onItemClick, which chooses between the outside listener
        // and the built-in handling.
        listView.setOnItemClickListener(this);
        layout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Logged before dispatch, so a tap is counted even when the outside listener handles it or
        // no branch matches the URL.
        Map<String, String> logData = new HashMap<String, String>();
        logData.put("itemname", items.get(position).getName());
        PayStatistics.logEvent("personalcenter_click_item", logData);

        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        } else {
            final String url = items.get(position).getUrl();
            String name = items.get(position).getName();

            // Only URLs starting with one of the prefixes checked here react; any other URL does
            // nothing beyond the log event above.
            if (url.startsWith("http://") || url.startsWith("https://")) {

                try {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("PARAM_URL", url);
                    intent.putExtra("PARAM_TITLE", name);
                    activity.startActivity(intent);
                    // Clearing the flag and notifying the adapter hides the new-message dot, since
                    // getView shows it only while isShowReadPoint is true; this runs after
                    // startActivity, so a failed start keeps the dot.
                    items.get(position).setShowReadPoint(false);
                    adapter.notifyDataSetChanged();
                } catch (android.content.ActivityNotFoundException ex) {
                    // Reached when no activity matches the intent, for instance when WebActivity
                    // is not declared in the manifest.
                    ToastUtils.show(activity.getApplication(), "请检测AndroidManifest清单文件");
                }

            } else if (url.startsWith("dialog://CDKEY")) {

                final IpayCouponView couponView = new IpayCouponView(activity);
                IpayCouponDialog couponDialog = new IpayCouponDialog.Builder(activity)
                        .setCancelable(false).setContentView(couponView.getView()).show();
                // Registered with the shared activity manager, then handed to the coupon view
                // after showing, so the view holds the dialog it lives in.
                ActivityManager.getInstance().addDialog(couponDialog);
                couponView.setDialog(couponDialog);
            } else if (url.startsWith("dialog://PRIPRO")) {

                // With any balance above zero the protocol dialog is not offered; a single-button
                // dialog shows the balance message instead.
                if (CashierPricing.getInstance().getBalance() > 0) {
                    new CommonDialog.Builder().setStyle(ButtonStyle.CONFIRM)
                            .setContent(ResourceHelper.getString(activity, "ipay_account_available_balance"))
                            .build().showDialog(activity);
                } else {
                    ProtocolDialog protocolDialog = ProtocolDialog.newInstance(items.get(position).getProtocolId());
                    protocolDialog.setCallback(new ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            // Confirming the protocol dialog exits the whole app through the host
                            // activity.
                            NoticeListView.this.activity.exitApp();

                        }
                    });
                    protocolDialog.show(activity);
                }
            }
        }

    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    class NoticeViewHolder {
        TextView titleView;
        TextView descView;
        View newMessageView;
    }

    public class NoticeListAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        private Context context;

        public NoticeListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHolder holder = null;

            // A null convertView means a new row: inflate it by resource name and cache its
            // children. Otherwise reuse the holder saved in the tag.
            if (convertView == null) {
                holder = new NoticeViewHolder();
                convertView = inflater
                        .inflate(ResourceHelper.getLayoutId(context, "ipay_person_center_notice_item"), parent, false);
                holder.titleView = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context, "ipay_notice_item_name"));
                holder.newMessageView = convertView.findViewById(ResourceHelper.getId(context,
                        "ipay_notice_item_new_message"));
                holder.descView = (TextView) convertView.findViewById(ResourceHelper.getId(context,
                        "ipay_notice_item_des"));
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }

            // The title and the dot visibility are set on every call, because a recycled row still
            // shows the previous entry's values.
            holder.titleView.setText(items.get(position).getName());
            if (items.get(position).isShowReadPoint()) {
                holder.newMessageView.setVisibility(View.VISIBLE);
            } else {
                holder.newMessageView.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * ListView that lays out every row instead of scrolling itself.
     */
    public class MyListView extends ListView {

        public MyListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The top two bits of a measure spec hold the mode, so Integer.MAX_VALUE >> 2 is the
            // largest usable size; with AT_MOST the list measures all its rows and takes their
            // total height.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

}
