/*
 * Shows the payment types as a list that grows to fit every row, tracks the one the user taps, and
 * starts a recharge for it. initLayout creates the adapter, so highlighting only works after it
 * has run. setAmount and setListener supply the amount and the observer that each change of
 * selection is reported to. startCharge logs a statistics event and then takes one of two routes.
 * Phone and game card types refresh card info first. Every other type goes through a channel-fee
 * check before an order is handed to SdkMainPayHub.
 */
package com.samsung.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.samsung.utils.Logger;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.sdk.main.SdkMainPayHub;
import com.samsung.sdk.main.UpdateConfigInfo;
import com.samsung.ui.adapter.PayTypeAdapter;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.MoneyFormatter;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.PayKeyChecker;
import com.samsung.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChargeTypeListView implements OnItemClickListener {
	private PayTypeAdapter adapter;
	/**
	 * Held by reference: getListBeans returns this same list, and selectedPos indexes into it.
	 */
	List<PayTypesSchema> schemas;
	private Activity activity;

	private int selectedPos = -1;// 当前选中的 支付方式

	private OnItemClickListener listener;
	/**
	 * Amount in hundredths of the displayed unit: chargeWithFeeCheck divides by 100 for a "0.00"
	 * string, and orders get it cast to int.
	 */
	private long amount;

	public ChargeTypeListView(Activity activity, List<PayTypesSchema> beans) {
		this.activity = activity;
		this.schemas = beans;

	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public LinearLayout initLayout() {

		LinearLayout typeLayout = new LinearLayout(activity);
		typeLayout.setOrientation(LinearLayout.VERTICAL);
		typeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// MyListView measures its full height, so every pay type row is laid out instead of being
		// cut off by the parent's height.
		ListView listView = new MyListView(activity, null);
		listView.setDividerHeight(0);
		adapter = new PayTypeAdapter(activity, schemas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		typeLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		return typeLayout;
	}

	public List<PayTypesSchema> getListBeans() {
		return schemas;
	}
	
	/**
	 * Clears the highlight and the selection, and reports -1 to the listener.
	 */
	public void notifyDataSetChanged(){
		selectedPos = -1;
		notifySelectionChanged(-1);
	}

	// 设置ListView 可以完整显示
	public class MyListView extends ListView {

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Replaces the parent's height limit with AT_MOST Integer.MAX_VALUE >> 2. The shift
			// keeps the size inside the bits MeasureSpec leaves for size, since the mode uses the
			// top two bits.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on a null entry are ignored. An entry with non-empty Block text can't be selected
		// and leaves the earlier selection as it was.
		if (position < 0 || schemas == null || schemas.get(position) == null)
			return;
		if (!TextUtils.isEmpty(schemas.get(position).Block))
			return;
		selectedPos = position;

		notifySelectionChanged(position);
	}

	/**
	 * The outer listener is called first, with a null parent and view and an id of -1, so only the
	 * position is meaningful; -1 means nothing is selected. After that the adapter redraws its
	 * highlight.
	 */
	private void notifySelectionChanged(int position){
		if (listener != null)
			listener.onItemClick(null, null, position, -1);

		if (adapter != null) {
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
		}
	}

	public void startCharge() {

		// Nothing is charged until a pay type has been selected.
		if (selectedPos == -1)
			return;
		final PayTypesSchema schema = schemas.get(selectedPos);
		int payType = schema.ID;
		HashMap<String, String> extra = new HashMap<String, String>();
		String dataType = "";
		// Only IDs 403, 401 and 115 get a name for the statistics event; any other ID logs an
		// empty paytype.
		switch (payType) {
		case 403:
			dataType = "wechatpay";
			break;
		case 401:
			dataType = "alipay";
			break;
		case 115:
			dataType = "samsungpay";
			break;
		}
		extra.put("paytype", dataType);
		extra.put("amount", amount+"");
		PayStatistics.logEvent("recharge_click_rechargenow", extra);
		// Phone and game card keys need refreshed card config before the order is built; every
		// other key goes through the fee check.
		if (PayKeyChecker.isPhoneCardKey(schema.Key) || PayKeyChecker.isGameCardKey(schema.Key)) {
			updateConfigAndCharge(schema);
		} else {
			chargeWithFeeCheck(schema);
		}
	}

	/**
	 * The loading dialog is dismissed on both outcomes. On failure the returned message is toasted
	 * and no order is started.
	 */
	private void updateConfigAndCharge(final PayTypesSchema schema) {

		// 1,显示加载中
		IPayLoadingDialog.showDialog(activity, "加载中...");

		// 2,刷新充值卡信息
		UpdateConfigInfo.getInstance().updateChargeCardInfo(schema, new UpdateConfigInfo.CallBack() {

			@Override
			public void onSuccess() {
				IPayLoadingDialog.dismissDialog();
				SdkMainPayHub.getInstance().startCharge(activity, OrderBean.buildChargeOrderBean(schema, (int) amount));
			}

			@Override
			public void onFail(String errorMsg) {
				IPayLoadingDialog.dismissDialog();
				// 3,刷新失败
				ToastUtils.show(activity, errorMsg);
			}
		});

	}

	/**
	 * RechrRate is taken as a percent of amount. Example: amount 1000 at rate 5 gives 1000 × 0.05
	 * = 50.00, truncated to a fee of 50. The tip then shows 1000, 50 and a net of (1000 − 50) /
	 * 100 = "9.50", which is scaled back to 950 for formatting.
	 */
	private void chargeWithFeeCheck(final PayTypesSchema schema) {
		
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		BigDecimal alamout = new BigDecimal(this.amount);
		BigDecimal rate = new BigDecimal(schema.RechrRate);
		BigDecimal rateValue = rate.divide(new BigDecimal(100));
		BigDecimal feeBigDecimal = alamout.multiply(rateValue);
		int feeint = feeBigDecimal.intValue();
		// A fee that truncates to 0 (amount 10 at rate 5 gives 0.50, then 0) or a type ID of 1
		// starts the order without showing the tip.
		if (feeint <= 0 || schema.ID.intValue() == 1) {// 小于等于0不检查渠道费
			SdkMainPayHub.getInstance().startCharge(activity, OrderBean.buildChargeOrderBean(schema, (int)this.amount));
		} else {
			BigDecimal chargeAlamount = new BigDecimal(this.amount-feeint);
			BigDecimal divide = chargeAlamount.divide(new BigDecimal(100));
			String chargeAmountDecimal = df.format(divide);
			Logger.debug("ChargeTypeListView", "实际到账:"+chargeAmountDecimal);
			// 提示 支付渠道费
			String tips = activity.getString(ResourceHelper.getStringId(activity, "ipay_sub_game_chargefeee_tips"),
					MoneyFormatter.formatAmount(this.amount, ""), MoneyFormatter.formatAmount(feeint, ""),
					MoneyFormatter.formatAmount(Float.valueOf(chargeAmountDecimal)*100, ""));

			IpayCommonDialog.Builder builder = new IpayCommonDialog.Builder(activity);

			// Continuing charges the full amount, not the net shown. The other button only closes
			// the dialog, so the user can pick another type.
			builder.setCancelable(false).setMessage(tips).setPositiveButton("继续支付", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SdkMainPayHub.getInstance()
							.startCharge(activity, OrderBean.buildChargeOrderBean(schema, (int) amount));
				}
			}).setNegativeButton("其他支付方式", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			}).show();
		}
	}

	public int getSelectedPos() {
		return selectedPos;
	}

}
