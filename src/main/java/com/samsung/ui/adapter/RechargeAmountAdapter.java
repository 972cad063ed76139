/*
 * Shows recharge amounts in a grid, one cell per record: the amount divided by 100, an optional
 * rebate text, and a background that marks the selected cell. Selection is read from each record's
 * own selected flag, and rebate texts appear only after setShowRebate(true), which redraws the
 * grid.
 */
package com.samsung.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.interfaces.network.protocol.schemas.RechrSchema;
import com.samsung.ui.resource.ResourceHelper;

import java.math.BigDecimal;
import java.util.List;

/**
 * 充值金额适配器
 */

public class RechargeAmountAdapter extends BaseAdapter {
	
    private Context context;
    private LayoutInflater inflater = null;
    private List<RechrSchema> items;
    
    /**
     * Holder of the cell being bound; getView overwrites it on every call.
     */
    private RechargeAmountViewHolder holder;
    
    private boolean showRebate = false;
    
    public RechargeAmountAdapter(Context context, List<RechrSchema> list) {
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Refreshes at once so that every cell shows or hides its rebate text.
     */
    public void setShowRebate(boolean show) {
        this.showRebate = show;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            holder = new RechargeAmountViewHolder();
            convertView = this.inflater.inflate(ResourceHelper.getLayout(context, "ipay_ui_charge_grid_amount_item"), parent, false);
            this.holder.amount = (TextView) convertView.findViewById(ResourceHelper.getId(context, "ipay_charge_amount_item_charge_num")); // 充值金额
            	this.holder.presentNum = (TextView) convertView.findViewById(ResourceHelper.getId(context, "ipay_charge_amount_item_present_num")); // 赠送金额
            	this.holder.layout = (RelativeLayout) convertView.findViewById(ResourceHelper.getId(context, "ipay_charge_amount_item"));
            convertView.setTag(this.holder);
        } else {
            holder = (RechargeAmountViewHolder) convertView.getTag();
        }
        
        // Exact division with no fixed scale: 1000 shows as 10, 1050 as 10.5 and 5 as 0.05.
        holder.amount.setText(new BigDecimal(items.get(position).amount).divide(new BigDecimal(100)).toString());
        
        // 当赠送金额大于0且允许显示时，显示赠送金额信息
        if (items.get(position).actRebate > 0 && showRebate) {
            holder.presentNum.setVisibility(View.VISIBLE);
            holder.presentNum.setText(items.get(position).actRebateDesc);
        } else {
            holder.presentNum.setVisibility(View.GONE);
        }
        
        // 设置当前已经选中充值金额
        if (items.get(position).selected == true) {
            // The background follows the record's selected flag, not any position held by the
            // adapter.
            applyBackground(holder.layout, ResourceHelper.getDrawable(context, "ipay_charge_amout_selected_bg"));
        } else {
            applyBackground(holder.layout, ResourceHelper.getDrawable(context, "ipay_bg"));
        }
        
        return convertView;
    }
    
    /**
     * View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
     */
    private void applyBackground(RelativeLayout relativeLayout, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            relativeLayout.setBackground(background);
        } else {
            relativeLayout.setBackgroundDrawable(background);
        }
    }
    
    class RechargeAmountViewHolder {
        TextView amount; // 充值金额
        TextView presentNum; // 赠送金额
        RelativeLayout layout;
    }
    
}
