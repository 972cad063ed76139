/*
 * Binds a list of PayTypesSchema entries to payment-method rows in the cashier, one row per entry.
 * It chooses a vertical or horizontal row layout once, at construction. getView inflates or
 * recycles a row and caches the row's child views in a ViewHolder. It then sets the icon, the
 * name, the badges, the blocked or description state, the check state, the balance text with a
 * recharge action, and an optional activity label that opens a CouponDialog. Rows are recycled, so
 * each branch resets the visibility and text of the views it handles.
 */
package com.samsung.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.image.ImageDownloader;
import com.samsung.image.ImageLoader;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.protocol.schemas.DescSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.sdk.main.SdkMainPayHub;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.dialog.CouponDialog;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.PayTypeUtils;

import java.math.BigDecimal;
import java.util.List;

public class CashierPayTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Held by reference, not copied, so getCount and getView read whatever the caller's list holds
     * when rows are bound.
     */
    private List<PayTypesSchema> payTypes;

    /**
     * -1 matches no position, so no row is checked until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    /**
     * Fixed for the adapter's lifetime; a recycled convertView is reused without checking which
     * layout it came from.
     */
    private boolean isVertical;

    public CashierPayTypeAdapter(Activity activity, List<PayTypesSchema> payTypes, boolean isVertical) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity.getBaseContext());
        this.payTypes = payTypes;
        this.isVertical = isVertical;
    }

    @Override
    public int getCount() {
        return payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; check boxes change when getView next binds the rows. A value matching
     * no position leaves every row unchecked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
    
        // A fresh row looks up each child once, by resource name through ResourceHelper, and keeps
        // them in the view's tag so recycled rows skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if(this.isVertical){
	            convertView = inflater.inflate(ResourceHelper.getLayoutId(
	                    activity, "ipay_ui_pay_type_item_v"), parent, false);
            }else{
            	convertView = inflater.inflate(ResourceHelper.getLayoutId(
	                    activity, "ipay_ui_pay_type_item_h"), parent, false);
            }
            viewHolder.icon = (ImageView) convertView.findViewById(ResourceHelper
                    .getResourceId(activity, "iv_pay_type_icon"));
            viewHolder.checkBox = (CheckBox)convertView.findViewById(
            		ResourceHelper.getResourceId(activity, "ipay_payType_check"));
            viewHolder.nameView = (TextView) convertView.findViewById(ResourceHelper
                    .getResourceId(activity, "tv_pay_type_name"));
            viewHolder.discountView = (TextView) convertView
                    .findViewById(ResourceHelper.getResourceId(activity,"tv_pay_type_discount"));
            viewHolder.messageView = (TextView) convertView
                    .findViewById(ResourceHelper.getResourceId(activity, "tv_pay_type_msg"));
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceHelper
                    .getResourceId(activity, "rl_list_view_item"));
            viewHolder.rechargeButton = (TextView) convertView.findViewById(
                    ResourceHelper.getResourceId(activity, "btn_charge"));
            viewHolder.balanceNotEnoughView = (TextView) convertView.findViewById(
                    ResourceHelper.getResourceId(activity, "tv_balance_notEnough"));
            viewHolder.unionSmallIcon = (ImageView) convertView.findViewById(
                    ResourceHelper.getResourceId(activity, "iv_pay_union_small_icon"));
            viewHolder.samsungQuickIcon = (ImageView) convertView.findViewById(
                    ResourceHelper.getResourceId(activity, "iv_pay_samsung_quick_icon"));

            viewHolder.activityDescLayout = (LinearLayout) convertView
                    .findViewById(ResourceHelper.getResourceId(activity,
                            "ll_pay_activity_des"));
            viewHolder.activityDescView = (TextView) convertView
                    .findViewById(ResourceHelper.getResourceId(activity,
                            "tv_pay_activity_des"));
            convertView.setTag(viewHolder);
        } else {
            // A recycled row still shows its previous content, so everything below has to
            // overwrite each view it uses.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PayTypesSchema payType = payTypes.get(position);
        // A nonzero id means a bundled drawable exists for this Key; zero falls through to the
        // remote load.
        int iconId = PayTypeUtils.getPayTypeIcon(activity, payType.Key);
        if (iconId != 0) {
        	// Replacing the tag with the Key also clears any URL tag from an earlier remote load,
        	// so a late showBitmap for that URL fails its tag check and leaves this icon alone.
        	viewHolder.icon.setTag(payType.Key);
        	if (viewHolder.icon.getTag() != null &&
        			payType.Key.equals(viewHolder.icon.getTag())) {
        		viewHolder.icon.setImageResource(iconId);
        	}
        } else {
        	// No bundled icon: load it remotely, tagging the view so recycled rows ignore stale bitmaps
        	String iconUrl = PayConfigHelper.getInstance().getIconUrl() + payType.Key;
        	 // The Key is appended directly to the configured icon prefix with no separator; the
        	 // URL also serves as the tag the bitmap callback compares against.
        	 viewHolder.icon.setTag(iconUrl);
     		ImageLoader.getInstance().display(viewHolder.icon, iconUrl, 
                     new ImageDownloader.DisplayCallback() {
         
         @Override
         public void showPlaceholder(ImageView view, String url, ImageDownloader.Placeholder placeholder) {
             activity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                 }
             });
         }
         
         @Override
         public void showBitmap(final Bitmap bitmap, final ImageView view, final String url) {
             activity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                 	// The callback can arrive after the view was rebound to another row; the
                 	// bitmap is applied only if the view is still tagged with this url, and
                 	// runOnUiThread keeps the view change on the main thread.
                 	if (view.getTag() != null && url.equals(view.getTag())) {
                 		view.setImageBitmap(bitmap);
                 	}
                 }
                 });
                  }
        	});
        }
        
        viewHolder.nameView.setText(payType.Name);
        // Both badges are set in both directions so a recycled row does not keep badges from
        // another pay type.
        if (isUnionPayType(payType)) {
            viewHolder.unionSmallIcon.setVisibility(View.VISIBLE);
            viewHolder.samsungQuickIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unionSmallIcon.setVisibility(View.GONE);
            viewHolder.samsungQuickIcon.setVisibility(View.GONE);
        }

        DescSchema descSchema = payType.Desc;

        // With Block empty, the row is plain white, using Desc tag and recommendation when Desc
        // exists. With Block set on a selectable type, it is greyed by showBlock. With Block set
        // on an unselectable type, it is greyed when Desc exists and otherwise takes the plain
        // branch with empty texts.
        if (TextUtils.isEmpty(payType.Block) || !isSelectable(payType)) {
            if (descSchema != null) {
                if (TextUtils.isEmpty(payType.Block)) {
                    setRowBackground(viewHolder, Color.parseColor("#ffffff"));
                    showMessageAndDiscount(viewHolder, descSchema.tag, descSchema.recommendation, payType);
                } else {
                    showBlock(position, viewHolder, Color.parseColor("#f5f5f9"), payType);
                }
            } else {
                setRowBackground(viewHolder, Color.parseColor("#ffffff"));
                showMessageAndDiscount(viewHolder, "", "", payType);
            }
        } else {
            showBlock(position, viewHolder, Color.parseColor("#f5f5f9"), payType);
        }
        
        // The check state is set both ways because recycled rows keep their last state.
        if (selectedIndex == position) {
        	viewHolder.checkBox.setChecked(true);
        } else {
        	viewHolder.checkBox.setChecked(false);
        }
        

        // For the balance type the message view always shows the balance, overriding any block or
        // description text written above.
        if (isBalancePayType(payType)) {
            viewHolder.messageView.setVisibility(View.VISIBLE);
            // The balance is divided by 100 and forced to two decimals. For example, 500 gives
            // 5.00 and 1234 gives 12.34.
            BigDecimal bigDecimal = new BigDecimal(CashierPricing.getInstance().getBalance());
            bigDecimal = bigDecimal.divide(new BigDecimal(100));
            bigDecimal = bigDecimal.setScale(2);
            String balanceStr = bigDecimal.toString();
            // The same figure is shown twice: once with the unit from getVcUnit, then again in
            // parentheses.
            viewHolder.messageView.setText("余额："+balanceStr+
                    " "+ PayConfigHelper.getInstance().getVcUnit() + "（"+balanceStr+" 元）");
            viewHolder.rechargeButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind; the button is hidden for other types, so its old
            // listener is never reachable there.
            viewHolder.rechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkMainPayHub.getInstance().gotoCharge(activity);
                    PayStatistics.logEvent("cashier_click_recharge");
                }
            });
        } else {
            viewHolder.rechargeButton.setVisibility(View.GONE);
        }

 
        // A non-empty Label shows the activity strip; tapping it opens a coupon dialog only when
        // actId is positive and Act is non-empty, and otherwise does nothing.
        if (!TextUtils.isEmpty(payType.Label)) {
            viewHolder.activityDescLayout.setVisibility(View.VISIBLE);
            viewHolder.activityDescView.setText(payType.Label);
            viewHolder.activityDescLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(payType.actId > 0 && !TextUtils.isEmpty(payType.Act)){
                		CouponDialog dialog = CouponDialog.newInstance(payType.actId, payType.Act);
                		dialog.show(activity.getFragmentManager(), CouponDialog.TAG);
                	}
                }
            });
        } else {
            viewHolder.activityDescLayout.setVisibility(View.GONE);
            // Text is cleared as well as hidden so a recycled row carries no stale label.
            viewHolder.activityDescView.setText("");
        }

        return convertView;
    }

    private void setRowBackground(ViewHolder viewHolder, int color) {
        viewHolder.itemLayout.setBackgroundColor(color);
    }

    /**
     * Only the balance type can be unselectable, when BReason equals "BALANCE_NOT_ENOUGH"; every
     * other type returns true.
     */
    private boolean isSelectable(PayTypesSchema payType) {
        if (isBalancePayType(payType)) {
            return !("BALANCE_NOT_ENOUGH".equals(payType.BReason));
        }
        return true;
    }

    /**
     * For the balance type the message view is left untouched here, because getView fills it with
     * the balance afterwards. Other types show msg or hide the view. In both cases the check box
     * is shown and the balance warning hidden.
     */
    private void showMessageAndDiscount(ViewHolder viewHolder, String msg, String discount, PayTypesSchema payType) {
        if (isBalancePayType(payType)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.balanceNotEnoughView.setVisibility(View.GONE);
        } else {
        	viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.balanceNotEnoughView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(msg)) {
                viewHolder.messageView.setVisibility(View.VISIBLE);
                viewHolder.messageView.setText(msg);
            } else {
                viewHolder.messageView.setVisibility(View.GONE);
            }
        }

        // An empty discount hides the view rather than showing a blank label.
        if (!TextUtils.isEmpty(discount)) {
            viewHolder.discountView.setText(discount);
            viewHolder.discountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.discountView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the row into its blocked look. The Block text goes to the balance warning view for the
     * balance type and to the message view for others, and the discount is hidden.
     */
    private void showBlock(int position, ViewHolder viewHolder, int color, PayTypesSchema payType) {
        // Block is read from the list entry at position, which getView also passes in as payType.
        PayTypesSchema payTypesSchema = payTypes.get(position);
        String blockMessage = payTypesSchema.Block;
        if (isBalancePayType(payType)) {
            viewHolder.balanceNotEnoughView.setVisibility(View.VISIBLE);
            viewHolder.balanceNotEnoughView.setText(blockMessage);
        } else {
        	viewHolder.messageView.setVisibility(View.VISIBLE);
        	viewHolder.messageView.setText(blockMessage);
            viewHolder.balanceNotEnoughView.setVisibility(View.GONE);
        }
        viewHolder.itemLayout.setBackgroundColor(color);
        // INVISIBLE rather than GONE keeps the check box's space, so blocked rows keep their
        // alignment while offering no selection mark.
        viewHolder.checkBox.setVisibility(View.INVISIBLE);
        viewHolder.discountView.setVisibility(View.GONE);
    }

    // Pay type ID 5 is the account balance
    public boolean isBalancePayType(PayTypesSchema payType) {
        return (payType.ID.intValue() == 5);
    }

    // Pay type ID 115 shows the union and quick-pay badges
    private boolean isUnionPayType(PayTypesSchema payType) {
        return (payType.ID.intValue() == 115);
    }

    /**
     * Per-row cache of child views, stored as the row view's tag and filled once when the row is
     * inflated.
     */
    class ViewHolder {
        ImageView icon;
        CheckBox checkBox;
        TextView nameView;
        TextView discountView;
        TextView messageView;
        RelativeLayout itemLayout;
        TextView rechargeButton;
        TextView balanceNotEnoughView;
        ImageView unionSmallIcon;
        ImageView samsungQuickIcon;
        LinearLayout activityDescLayout;
        TextView activityDescView;
    }

}
