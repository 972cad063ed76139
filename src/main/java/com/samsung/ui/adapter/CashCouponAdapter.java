/*
 * Binds a list of cash coupon records to rows of a coupon picker, one row per record, and reuses
 * inflated rows through a view holder kept in each row's tag. Each record's showStatus decides
 * what the row shows: only an empty-list notice, a coupon followed by a no-more footer, or a plain
 * coupon. The rest of the row comes from the record's description texts, balance, limit and
 * status. The checked row is the one at selectedPosition, which is set from outside, and row taps
 * go to the registered OnChildItemClickListener. Expanding a coupon's app range either reuses
 * cached text or queries it through AppRangeCallback, which writes the result back into the record
 * and refreshes the list.
 */
package com.samsung.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.callback.IQueryAppsCallback;
import com.samsung.interfaces.network.protocol.schemas.CashCouponSchema;
import com.samsung.interfaces.network.protocol.schemas.DescSchema;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.refreshtoload.OnChildItemClickListener;
import com.samsung.sdk.main.SdkMainAloneFun;
import com.samsung.sdk.main.WebActivity;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 现金券适配器
 */
public class CashCouponAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Holder of the row currently being bound; getView overwrites it on every call, so it only
	 * means something during that call.
	 */
	CashCouponViewHolder holder = null;
	/**
	 * Position of the checked coupon, compared with each row's position in getView; -1 means no
	 * row is checked.
	 */
	private int selectedPosition = -1;
	private List<CashCouponSchema> coupons;
	/**
	 * Page opened in WebActivity when the footer's show-more text is tapped; it is null until
	 * setUrl is called.
	 */
	private String url;
	/**
	 * Receives taps on whole rows; with none set, row taps do nothing.
	 */
	private OnChildItemClickListener childItemListener;

	/**
	 * Views of one inflated coupon row, looked up once and stored in the row's tag so that
	 * recycled rows skip findViewById.
	 */
	private static class CashCouponViewHolder {
		TextView balance;
		TextView source;
		TextView amount;
		TextView expireDate;
		TextView range;
		TextView showAppButton;
		CheckBox checkBox;
		View noMoreView;
		View emptyView;
		TextView showMoreText;
		FrameLayout showAppLayout;
		public TextView showAppAllText;
		LinearLayout amountLayout;
		RelativeLayout itemLayout;
		TextView consumeCount;
		TextView enabledAmount;
	}

	public CashCouponAdapter(Activity activity,
			List<CashCouponSchema> couponSchemas) {
		this.activity = activity;
		this.coupons = couponSchemas;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return this.coupons.get(position);
	}

	/**
	 * Only records the position; rows change when they are next bound, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A null convertView means the list offers no row to recycle, so one is inflated and its
		// views are cached in a new holder.
		if (convertView == null) {
			this.holder = new CashCouponViewHolder();
			convertView = LayoutInflater.from(this.activity).inflate(
					ResourceHelper.getLayout(activity, "ipay_ui_cash_coupon_item"),
					parent, false);
			this.holder.balance = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_cash_coupon_balance"));
			this.holder.source = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_cash_coupon_resource"));
			this.holder.amount = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_cash_coupon_amount"));
			this.holder.expireDate = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_cash_coupon_expairet"));
			this.holder.range = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_cash_coupon_range"));
			this.holder.showAppButton = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_to_show_app"));
			this.holder.checkBox = (CheckBox) convertView.findViewById(ResourceHelper.getId(activity, "cbx_cash_coupon"));
			this.holder.emptyView = convertView.findViewById((ResourceHelper.getId(activity, "list_empty")));
			this.holder.noMoreView = convertView.findViewById((ResourceHelper.getId(activity, "list_no_more")));
			// The show-more text is looked up inside the footer view, not in the whole row.
			this.holder.showMoreText = (TextView) this.holder.noMoreView.findViewById(ResourceHelper.getId(activity, "tv_nomore_show_more"));
			this.holder.showAppLayout = (FrameLayout) convertView.findViewById(ResourceHelper.getId(activity, "ll_show_app_all"));
			this.holder.showAppAllText = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_show_app_all"));
			this.holder.amountLayout = (LinearLayout) convertView.findViewById(ResourceHelper.getId(activity, "ll_amount_show"));
			this.holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceHelper.getId(activity, "rl_list_view_item"));
			this.holder.consumeCount = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_cash_coupon_consume_count"));
			this.holder.enabledAmount = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "tv_cash_coupon_enabled_amount"));
			convertView.setTag(this.holder);
		} else {
			this.holder = (CashCouponViewHolder) convertView.getTag();
		}
		final CashCouponSchema cashCoupon = coupons.get(position);

		// Status 1 shows only the empty-list notice and hides both the coupon body and the footer.
		if (cashCoupon.showStatus == 1) { // 没有更多现金券
			holder.emptyView.setVisibility(View.VISIBLE);
			((TextView) (holder.emptyView.findViewById(ResourceHelper.getId(activity, "tv_nomore_empty")))).setText("没有更多"
					+ PayConfigHelper.getInstance().getCashCoupon() + "了");
			holder.noMoreView.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.GONE);
		} else {
			// Every status other than 1 shows the coupon body; status 2 also shows the footer, and
			// any other value hides both notices.
			holder.itemLayout.setVisibility(View.VISIBLE);

			if (cashCoupon.showStatus == 2) { // 没有更多，查看其它抵用券
				holder.noMoreView.setVisibility(View.VISIBLE);

				((TextView) (holder.noMoreView.findViewById(ResourceHelper.getId(
						activity, "tv_nomore_empty"))))
						.setText("没有更多"
								+ PayConfigHelper.getInstance().getCashCoupon()
								+ "了,查看");
				((TextView) (holder.noMoreView.findViewById(ResourceHelper.getId(activity, "tv_nomore_show_more"))))
						.setText("其它" + PayConfigHelper.getInstance().getCashCoupon());
				// The footer container takes no clicks itself; the show-more text inside it gets
				// its own listener at the end of getView on every bind.
				holder.noMoreView.setOnClickListener(null);
				holder.emptyView.setVisibility(View.GONE);
			} else {
				holder.noMoreView.setVisibility(View.GONE);
				holder.emptyView.setVisibility(View.GONE);
			}

			// A coupon without a description is bound as one with empty texts, so a recycled row
			// keeps none of another coupon's.
			DescSchema descSchema = cashCoupon.descSchema != null ? cashCoupon.descSchema : new DescSchema();
			if (null != descSchema) {
				String cashCouponRange = descSchema.cash_coupon_range;
				String cashCouponExpired = descSchema.cash_coupon_expired;
				String cashCouponSrouce = descSchema.cash_coupon_source;
				String cashCouponAmount = descSchema.cash_coupon_amount;
				String cashAppRange = descSchema.cash_app_range;
				String cashCouponConsumeCount = descSchema.cash_coupon_consume_count;
				String cashCouponEnabledAmount = descSchema.cash_coupon_enabled_amount;

				if (!TextUtils.isEmpty(cashCouponExpired)) {
					holder.expireDate.setText(cashCouponExpired);
				} else {
					holder.expireDate.setText("");
				}
				if (!TextUtils.isEmpty(cashCouponSrouce)) {
					holder.source.setText(cashCouponSrouce);
				} else {
					holder.source.setText("");
				}
				if (!TextUtils.isEmpty(cashCouponAmount)) {
					holder.amount.setText(cashCouponAmount);
				} else {
					holder.amount.setText("");
				}
				// The consume-count text may hold two parts split by a comma: for "a,b" the range
				// view shows "a" and the count view shows "b"; text with no comma goes whole into
				// the range view and the count view is hidden.
				if (!TextUtils.isEmpty(cashCouponConsumeCount)) {
					String[] consumeCount = cashCouponConsumeCount.split(",");
					if (null != consumeCount && consumeCount.length >= 2) {
						holder.range.setText(consumeCount[0]);
						holder.consumeCount.setText(consumeCount[1]);
						holder.consumeCount.setVisibility(View.VISIBLE);
					} else {
						holder.range.setText(cashCouponConsumeCount);
						holder.consumeCount.setVisibility(View.GONE);
					}
				} else {
					// With no consume-count text both views are cleared, and the count view keeps
					// whatever visibility it already had.
					holder.range.setText("");
					holder.consumeCount.setText("");
				}
				if (!TextUtils.isEmpty(cashCouponEnabledAmount)) {
					holder.enabledAmount.setText(cashCouponEnabledAmount);
				} else {
					holder.enabledAmount.setText("");
				}

				// The app-range panel is open only when the record is flagged as expanded and has
				// range text; the arrow on the toggle points up when open and down when closed.
				if (cashCoupon.isLimitContentShow
						&& !TextUtils.isEmpty(cashAppRange)) {
					holder.showAppLayout.setVisibility(View.VISIBLE);
					holder.showAppAllText.setVisibility(View.VISIBLE);
					holder.showAppAllText.setText(cashAppRange);

					Drawable drawableRight = activity.getResources()
							.getDrawable(ResourceHelper.getDrawableId(activity, "ipay_up_arrow"));
					// setCompoundDrawables draws with the drawable's own bounds, so the bounds are
					// set to its minimum size first; with empty bounds the arrow would not show.
					drawableRight.setBounds(0, 0,
							drawableRight.getMinimumWidth(),
							drawableRight.getMinimumHeight());
					holder.showAppButton.setCompoundDrawables(null, null,
							drawableRight, null);
				} else {
					holder.showAppLayout.setVisibility(View.GONE);
					holder.showAppAllText.setVisibility(View.GONE);

					Drawable drawableRight = activity.getResources()
							.getDrawable(ResourceHelper.getDrawableId(activity, "ipay_down_arrow"));
					drawableRight.setBounds(0, 0,
							drawableRight.getMinimumWidth(),
							drawableRight.getMinimumHeight());
					holder.showAppButton.setCompoundDrawables(null, null,
							drawableRight, null);
				}

			}

			// Only the row at selectedPosition is checked, so a recycled row never keeps the
			// previous record's check.
			if (selectedPosition == position) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// limit 1 hides the app-range toggle, 2 shows it, and any other value also hides it.
			if (cashCoupon.limit == 1) {
				holder.showAppButton.setVisibility(View.GONE);
			} else if (cashCoupon.limit == 2) {
				holder.showAppButton.setVisibility(View.VISIBLE);
				// The listener is replaced on each bind, so it refers to the position this
				// recycled row now shows.
				holder.showAppButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap closes an open panel. On a closed one it opens at once when range
						// text is already cached, and otherwise queries the text through
						// startShowRuleInfo.
						if (CashCouponAdapter.this.coupons.get(position).isLimitContentShow) {
							CashCouponAdapter.this.coupons.get(position).isLimitContentShow = false;
							notifyDataSetChanged();
						} else {
							if (CashCouponAdapter.this.coupons.get(position).descSchema != null
									&& !TextUtils.isEmpty(CashCouponAdapter.this.coupons.get(position).descSchema.cash_app_range)) {
								CashCouponAdapter.this.coupons.get(position).isLimitContentShow = true;

								notifyDataSetChanged();
							} else {

								long couponId = cashCoupon.id; // 抵用券id
								MarketPaytypeSchema paytype = CashierPricing.getInstance().getMarketSchema();
								// The channel id falls back to 0 when the cashier has no market
								// pay type.
								int chnId = 0;
								if (paytype != null) {
									chnId = paytype.id;
								}

								SdkMainAloneFun.getInstance().startShowRuleInfo(
										CashCouponAdapter.this.activity, couponId,
										chnId, new AppRangeCallback(position));
							}
						}
					}
				});
			} else {
				holder.showAppButton.setVisibility(View.GONE);
			}

			// The balance is divided by 100 and forced to two decimals so the split below always
			// yields two parts: 1234 becomes 12.34 and renders as 12 with a small 34, while 500
			// becomes 5, then 5.00, and renders as 5 with a small 00.
			BigDecimal bigBalance = new BigDecimal(cashCoupon.blance);
			bigBalance = bigBalance.divide(new BigDecimal(100));
			bigBalance = bigBalance.setScale(2);
			String[] balance = bigBalance.toString().split("\\.");

			holder.balance.setText(Html.fromHtml(balance[0] + ".<small>"
					+ balance[1] + "</small>"));

			// Status 0 draws the disabled background and status 1 the normal one, and both block
			// taps on the checkbox; only status 2 lets the checkbox be clicked. Other values keep
			// the recycled row's previous background and clickability.
			if (cashCoupon.status == 0) {
				holder.amountLayout
						.setBackgroundResource(ResourceHelper.getDrawableId(activity,
								"ipay_cash_coupon_balance_bg_disable"));
				holder.checkBox.setClickable(false);
			} else if (cashCoupon.status == 1) {
				holder.amountLayout.setBackgroundResource(ResourceHelper.getDrawableId(
						activity, "ipay_cash_coupon_balance_bg"));
				holder.checkBox.setClickable(false);
			} else if (cashCoupon.status == 2) {
				holder.amountLayout.setBackgroundResource(ResourceHelper.getDrawableId(
						activity, "ipay_cash_coupon_balance_bg"));
				holder.checkBox.setClickable(true);
			}
		}

		// Set on every row, including rows whose footer is hidden; opens the coupon page titled
		// with the configured coupon name, at the url from setUrl.
		holder.showMoreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayStatistics.logEvent("cashier_click_checkall");
				Intent intent = new Intent(CashCouponAdapter.this.activity,
						WebActivity.class);
				intent.putExtra("PARAM_TITLE", "我的" + PayConfigHelper.getInstance().getCashCoupon());
				intent.putExtra("PARAM_URL", CashCouponAdapter.this.url);
				CashCouponAdapter.this.activity.startActivity(intent);

			}
		});

		// Taps anywhere on the row go to childItemListener with the list, this row's view, its
		// position and an id of 0; the cast requires parent to be an AdapterView.
		final View itemView = convertView;
		convertView.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View v) {

				if (childItemListener != null) {
					childItemListener.onChildItemClick((AdapterView) parent, itemView, position, 0);
				}

			}
		});

		return convertView;
	}

	/**
	 * 清空选中项
	 */
	public void clearSelection() {
		// Unlike setSelectedPosition, this refreshes the list right away, so every checkbox clears
		// at once.
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/** 设置Item 的监听器 */
	public void setChildItemListener(OnChildItemClickListener childItemListener) {
		this.childItemListener = childItemListener;
	}

	/**
	 * Replaces the records without refreshing; the new list shows once the adapter is notified or
	 * the list is redrawn.
	 */
	public void setCoupons(List<CashCouponSchema> couponsSchemes) {
		this.coupons = couponsSchemes;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Receives the app-range query result for the coupon at the position it was created with and
	 * stores it in that record.
	 */
	class AppRangeCallback implements IQueryAppsCallback {
		int position;

		public AppRangeCallback(int position) {
			this.position = position;
		}

		@Override
		public void onSuccess(String appRangeDesc) {
			// A record without a description gets an empty one to hold the range text; the panel
			// is then flagged open and the list refreshed so that getView shows it.
			if (CashCouponAdapter.this.coupons.get(position).descSchema == null) {
				CashCouponAdapter.this.coupons.get(position).descSchema = new DescSchema();
			}
			CashCouponAdapter.this.coupons.get(position).descSchema.cash_app_range = appRangeDesc;

			CashCouponAdapter.this.coupons.get(position).isLimitContentShow = true;

			notifyDataSetChanged();
		}

		@Override
		public void onFaild(String msg) {
			// On failure the panel stays closed and a centered toast shows the message.
			ToastUtils
					.showCentered(CashCouponAdapter.this.activity, "查询应用失败：" + msg);
		}
	}

}
