/*
 * Renders each pay type as a row with an icon, a name, optional marker icons, either a block
 * message or a checkbox, and an optional promotion label. Icons come from a bundled resource when
 * PayTypeUtils knows the key; otherwise they are downloaded from the configured icon url plus the
 * key, and the view's tag keeps a recycled row from getting a stale bitmap. A non-empty Block
 * marks the type unavailable: showBlock greys the row and hides the checkbox, and
 * showMessageAndDiscount restores the checkbox for available types. selectedPosition, set from
 * outside, picks the one checked row.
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
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.ui.dialog.CouponDialog;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.PayTypeUtils;

import java.util.List;

/**
 * 支付方式适配器，用于展示所有的支付类型
 */
public class PayTypeAdapter extends BaseAdapter {

	private Activity activity;

	private List<PayTypesSchema> payTypes;

	private int selectedPosition = -1; // 当前选中的项

	private LayoutInflater inflater = null;

	public PayTypeAdapter(Activity activity, List<PayTypesSchema> payTypes) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.payTypes = payTypes;
	}

	@Override
	public int getCount() {
		return this.payTypes.size();
	}

	/**
	 * Always returns null, so a row's pay type cannot be read back through this adapter; getItemId
	 * likewise reports 0 for every row.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	/**
	 * Does not refresh the list; the check moves when rows are next bound.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayTypeViewHolder holder;
		// Inflates a row and caches its views only when no recycled row is offered.
		if (null == convertView) {
			holder = new PayTypeViewHolder();
			convertView = this.inflater
					.inflate(
							ResourceHelper.getLayout(activity,
									"ipay_ui_charge_type_item_v"), parent,
							false);
			holder.icon = (ImageView) convertView.findViewById(ResourceHelper.getId(activity,
					"iv_pay_type_icon"));
			holder.checkBox = (CheckBox) convertView.findViewById(ResourceHelper.getId(activity,
					"ipay_payType_check")); // 是否选择
			holder.name = (TextView) convertView.findViewById(ResourceHelper.getId(activity,
					"tv_pay_type_name")); // 支付名称
			holder.discount = (TextView) convertView.findViewById(ResourceHelper.getId(activity,
					"tv_pay_type_discount")); // 折扣信息
			holder.message = (TextView) convertView.findViewById(ResourceHelper.getId(activity,
					"tv_pay_type_msg")); // 消息信息
			holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceHelper.getId(activity,
					"rl_list_view_item")); // item
			holder.chargeButton = (TextView) convertView.findViewById(ResourceHelper.getId(activity,
					"btn_charge"));
			holder.notEnoughText = (TextView) convertView.findViewById(ResourceHelper.getId(activity,
					"tv_balance_notEnough"));
			holder.unionIcon = (ImageView) convertView.findViewById(ResourceHelper.getId(activity,
					"iv_pay_union_small_icon"));
			holder.quickIcon = (ImageView) convertView.findViewById(ResourceHelper.getId(activity,
					"iv_pay_samsung_quick_icon"));
			holder.activityLayout = (LinearLayout) convertView.findViewById(ResourceHelper.getId(activity,
					"ll_pay_activity_des"));
			holder.activityText = (TextView) convertView.findViewById(ResourceHelper.getId(activity,
					"tv_pay_activity_des"));

			convertView.setTag(holder);
		} else {
			holder = (PayTypeViewHolder) convertView.getTag();
		}

		// The discount starts hidden on each bind, and both later branches keep it hidden because
		// no discount text is ever passed.
		holder.discount.setVisibility(View.GONE);

		final PayTypesSchema payType = this.payTypes.get(position);

		int id = PayTypeUtils.getPayTypeIcon(activity, payType.Key);
		// A nonzero id means a bundled icon exists for the key, and it is set directly.
		if (id != 0) {
			holder.icon.setTag(payType.Key);
			if (holder.icon.getTag() != null
					&& payType.Key.equals(holder.icon.getTag())) {
				holder.icon.setImageResource(id);
			}
		} else {
			// The icon url doubles as the view tag, so showBitmap only applies a bitmap whose tag
			// still matches; a row recycled for another pay type in the meantime has a different
			// tag and ignores the result.
			String iconUrl = PayConfigHelper.getInstance().getIconUrl() + payType.Key;
			holder.icon.setTag(iconUrl);
			final ImageDownloader.DisplayCallback callback = new ImageDownloader.DisplayCallback() {

				// No placeholder is drawn, so the view keeps whatever image it had.
				@Override
				public void showPlaceholder(final ImageView view,
						final String tag, ImageDownloader.Placeholder placeholder) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});
				}

				@Override
				public void showBitmap(final Bitmap bitmap, final ImageView view,
						final String tag) {
					// Posts to the UI thread, where the tag is compared before the bitmap is set.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (view.getTag() != null && tag.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}

			};

			ImageLoader.getInstance().display(holder.icon, iconUrl, callback);

		}

		holder.name.setText(payType.Name);
		// Only pay type ID 115 shows the two extra marker icons.
		if (isSpecialPayType(payType)) {
			holder.unionIcon.setVisibility(View.VISIBLE);
			holder.quickIcon.setVisibility(View.VISIBLE);
		} else {
			holder.unionIcon.setVisibility(View.GONE);
			holder.quickIcon.setVisibility(View.GONE);
		}

		// 不可用状态的颜色为 灰色
		if (TextUtils.isEmpty(payType.Block)) {
			// Available types get a white row, a visible checkbox and no message.
			setRowBackground(holder, Color.parseColor("#ffffff"));
			showMessageAndDiscount(holder, "", "");
		} else {
			// Unavailable types show their block text in a grey row.
			showBlock(position, holder, Color.parseColor("#f5f5f9"));
		}

		if (this.selectedPosition == position) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// The charge button is hidden on every row.
		holder.chargeButton.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(payType.Label)) { // 活动互动信息
			holder.activityLayout.setVisibility(View.VISIBLE);
			holder.activityText.setText(payType.Label);
			// The dialog opens only when the type has a positive activity id and non-empty
			// activity text; otherwise the tap does nothing.
			holder.activityLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (payType.getActId() > 0 && !TextUtils.isEmpty(payType.Act)) {
						CouponDialog coupon = CouponDialog.newInstance(
								payType.actId, payType.Act);
						coupon.show(activity.getFragmentManager(), CouponDialog.TAG);
					}
				}
			});

		} else {
			holder.activityLayout.setVisibility(View.GONE);
			holder.activityText.setText("");
		}
		return convertView;
	}

	/**
	 * 设置当前行的背景颜色
	 * 
	 * @param holder
	 * @param color
	 *            颜色值格式如Color.parseColor("#ffffff")
	 */
	private void setRowBackground(PayTypeViewHolder holder, int color) {
		holder.itemLayout.setBackgroundColor(color);
	}

	/**
	 * 显示block信息
	 * 
	 * @param position
	 * @param holder
	 * @param color
	 */
	private void showBlock(int position, PayTypeViewHolder holder, int color) {
		// The checkbox is made INVISIBLE rather than GONE, so the row keeps its layout while the
		// type cannot be picked.
		String block = this.payTypes.get(position).Block;
		holder.message.setVisibility(View.VISIBLE);
		holder.message.setText(block);

		holder.notEnoughText.setVisibility(View.GONE);
		holder.itemLayout.setBackgroundColor(color);

		holder.checkBox.setVisibility(View.INVISIBLE);
		holder.discount.setVisibility(View.GONE);
	}

	/**
	 * 显示消息及折扣信息<br>
	 * 备注：当消息为空，则不显示消息TextView控件<br>
	 * 备注：当折扣信息为空，则不显示折扣信息TextView控件<br>
	 * 
	 * @param holder
	 *            holder实例
	 * @param msg
	 *            待显示的消息
	 * @param discount
	 *            待显示的折扣信息
	 */
	private void showMessageAndDiscount(PayTypeViewHolder holder, String msg,
			String discount) {
		// Brings back the checkbox that showBlock may have hidden on this recycled row.
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.notEnoughText.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(msg)) {
			holder.message.setVisibility(View.VISIBLE);
			holder.message.setText(msg);
		} else {
			holder.message.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(discount)) {
			holder.discount.setText(discount);
			holder.discount.setVisibility(View.VISIBLE);
		} else {
			holder.discount.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否是特殊支付方式
	 * 
	 * @return 支付方式ID为115时返回true
	 */
	private boolean isSpecialPayType(PayTypesSchema payType) {
		if (payType.ID == 115) {
			return true;
		}
		return false;
	}

	/**
	 * Views of one pay type row, stored in the row's tag.
	 */
	class PayTypeViewHolder {
		ImageView icon;
		CheckBox checkBox;
		TextView name;
		TextView discount;
		TextView message;
		RelativeLayout itemLayout;
		TextView chargeButton; // 充值按钮
		TextView notEnoughText; // 余额不足提示文案
		ImageView unionIcon;
		ImageView quickIcon;
		LinearLayout activityLayout;
		TextView activityText;
	}
}
