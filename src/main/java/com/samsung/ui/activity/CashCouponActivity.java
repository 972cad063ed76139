/*
 * Shows a paged list of cash coupons fetched from the server, lets the user pick one coupon or
 * none, and sends that choice back for confirmation. onCreate picks a layout and calls initViews,
 * then reload, which shows a loading dialog, asks for the first page with an empty id and wires
 * pull-to-refresh and load-more. Each query response is merged into couponList, which the adapter
 * shares, and updates the selection fields and the payment types held by CashierPricing. Load-more
 * pages use lastCouponId as the cursor. The OK button sends the selected ids through confirm,
 * which updates the payment types again and closes the screen only on success.
 */
package com.samsung.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.SdkConfig;
import com.samsung.utils.Logger;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.bean.CashCouponBean;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.response.ConfirmCashCouponRsp;
import com.samsung.interfaces.network.protocol.response.QueryCashCouponRsp;
import com.samsung.interfaces.network.protocol.schemas.CashCouponSchema;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.interfaces.paycode.PaySdkCode;
import com.samsung.refreshtoload.OnChildItemClickListener;
import com.samsung.refreshtoload.OnLoadMoreListener;
import com.samsung.refreshtoload.OnRefreshListener;
import com.samsung.refreshtoload.SwipeToLoadLayout;
import com.samsung.sdk.main.SdkMainAloneFun;
import com.samsung.sdk.main.SdkMainBegsession;
import com.samsung.sdk.main.WebActivity;
import com.samsung.ui.adapter.CashCouponAdapter;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashCouponActivity extends PayBaseActivity implements View.OnClickListener, OnChildItemClickListener,
		OnRefreshListener, OnLoadMoreListener {
	private static final String TAG = CashCouponActivity.class.getSimpleName();
	private SwipeToLoadLayout refreshLayout;
	private ListView listView;
	private View refreshHeaderView;
	private View loadMoreFooterView;
	private LinearLayout closeButton;
	private TextView titleText;
	private TextView selectedAmountText;
	private TextView productionText;
	private TextView okText;
	private CheckBox noUseCheckBox;
	private RelativeLayout noUseCashLayout;
	private TextView cashText;
	
	private CashCouponAdapter couponAdapter;
	/**
	 * The adapter is given this same list instance, so it is changed in place and redrawn with
	 * notifyDataSetChanged. Besides real coupons it can hold placeholder items: showStatus 1 marks
	 * the empty view, and showStatus 2 on the last item marks the end-of-list footer.
	 */
	private ArrayList<CashCouponSchema> couponList = new ArrayList<CashCouponSchema>();
	/**
	 * Starts true so the first load-more attempt is allowed, and is then overwritten by getMore()
	 * on every successful query.
	 */
	private boolean hasMore = true;
	private String showAllUrl;
	/**
	 * Insertion order is kept, so it decides the order of the ids sent by confirm.
	 * onChildItemClick always leaves exactly one entry, but a query page can add several entries
	 * if several coupons arrive with status 2.
	 */
	private LinkedHashSet<CashCouponSchema> selectedCoupons=new LinkedHashSet<>();
	/** 当前选中的现金券数目 **/
	private int selectedCount;
	/** 最后一次加载最后一张优惠券id **/
	private long lastCouponId;

	/**
	 * -1 means no coupon is highlighted in the adapter.
	 */
	private int selectedPosition=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored state carrying isCreated true makes the activity finish at once instead of
		// rebuilding its views.
		if (savedInstanceState != null) {// 在某种情况下，activity被回收，重新创建时（如内存吃紧）
			if (savedInstanceState.getBoolean("isCreated")) {// 获得是否要关闭Activity的状态值
				Logger.debug("", TAG + "=======内存异常==========");
				finish();
				return;
			}
		}
		// A requested landscape orientation always picks the horizontal layout. Otherwise, on API
		// 26 and above, the actual screen orientation decides, and on older versions the vertical
		// layout is used.
		if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
	    	setContentView(ResourceHelper.getLayout(this, "ipay_layout_cash_coupon_h"));
		} else if (isOreoOrAbove()) {
			int orientation = ScreenUtils.getScreenOrientation(this);
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 
			|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				setContentView(ResourceHelper.getLayout(this, "ipay_layout_cash_coupon_h"));
			} else {
				setContentView(ResourceHelper.getLayout(this, "ipay_layout_cash_coupon_v"));
			}
		} else {
			setContentView(ResourceHelper.getLayout(this, "ipay_layout_cash_coupon_v"));
		}
		// Must run before reload, because reload uses listView and refreshLayout, which are set
		// here.
		initViews();
		reload();
	}
	
	private void initViews(){
		listView = (ListView) findViewById(ResourceHelper.getId(this, "swipe_target"));
		refreshLayout = (SwipeToLoadLayout) findViewById(ResourceHelper.getId(this, "layout_pullrefresh"));
		refreshHeaderView = findViewById(ResourceHelper.getId(this, "swipe_refresh_header"));
		loadMoreFooterView = findViewById(ResourceHelper.getId(this, "swipe_load_more_footer"));
		
		closeButton = (LinearLayout) findViewById(ResourceHelper.getId(this, "img_cash_coupon_close"));
		closeButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(ResourceHelper.getId(this, "tv_cash_coupon_title"));
		titleText.setText(PayConfigHelper.getInstance().getCashCoupon());
		selectedAmountText = (TextView) findViewById(ResourceHelper.getId(this, "tv_cash_coupon_selected_amount"));
		
		productionText = (TextView) findViewById(ResourceHelper.getId(this, "tv_cash_coupon_production"));
		productionText.setText("使用说明");
		productionText.setOnClickListener(this);
		
		okText = (TextView) findViewById(ResourceHelper.getId(this, "tv_cash_coupon_ok"));
		okText.setOnClickListener(this);
		noUseCheckBox = (CheckBox)findViewById(ResourceHelper.getId(this, "ipay_check"));
		noUseCashLayout=(RelativeLayout)findViewById(ResourceHelper.getId(this, "re_no_use_cash"));
		// Checked means "no coupon". It is unchecked when a preselected coupon arrives or a coupon
		// is clicked, and checked again when the selection is empty.
		noUseCheckBox.setChecked(true);
		noUseCashLayout.setOnClickListener(this);
		cashText=(TextView)findViewById(ResourceHelper.getId(this, "tv_cash"));
		cashText.setText(Html.fromHtml("不使用"+PayConfigHelper.getInstance().getCashCoupon()));
	}
	
	@Override
	protected void reload() {
		// The dialog is dismissed in every callback of loadCashCouponList, whether the request
		// succeeds or fails.
		IPayLoadingDialog.showDialog(this, "示例收银台加载中...");
		loadCashCouponList("");
		
		//滑动到底部时触发加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more starts only when scrolling has stopped, the last row is visible and
				// the list cannot move further down. canScrollVertically(1) tests the downward
				// direction.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !view.canScrollVertically(1)) {
					refreshLayout.setLoadingMore(true);
				}
            }

            @Override
            public void onScroll( AbsListView view,  int firstVisibleItem,  int visibleItemCount,  int totalItemCount) {

            }
		});

		refreshLayout.setRefreshHeaderView(refreshHeaderView);
		refreshLayout.setLoadMoreFooterView(loadMoreFooterView);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	/**
	 * An empty id asks for the first page and resets the list and selection. Any other id is the
	 * cursor for the next page. The callback handles success, known error codes, an undecodable
	 * response and a transport error.
	 */
	private void loadCashCouponList(String id) {
		CashCouponBean bean=new CashCouponBean();
		SdkMainAloneFun.getInstance().queryCashCouponList(bean, id, new RequestCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(JSONObject result) {
				Logger.debug(TAG ,"QueryCashCouponRsp :" + result);
				IPayLoadingDialog.dismissDialog();
				// A null result from decodeJson falls into the network-failure branch further
				// down.
				QueryCashCouponRsp cashCouponRsp=QueryCashCouponRsp.decodeJson(QueryCashCouponRsp.class, result);
				if (cashCouponRsp != null){
					if (cashCouponRsp.getmHeader().RetCode == 0) {
						notifyPayTypes(cashCouponRsp);
						hasMore = cashCouponRsp.getMore();
						showAllUrl = cashCouponRsp.getShowAllUrl();
						CashCouponSchema[] cashCouponSchemas = cashCouponRsp.getCashCouponSchemas();

						/** 刷新 **/
						if (TextUtils.isEmpty(id)) {
							couponList.clear();
							selectedCount = 0;
							selectedPosition = -1;
						}

						if (TextUtils.isEmpty(id) && selectedCoupons != null && selectedCoupons.size() > 0) {
							selectedCoupons.clear();
						}
						
						if (cashCouponSchemas != null){
							for (int i = 0; i < cashCouponSchemas.length; i++) {
								couponList.add(cashCouponSchemas[i]);
								// Status 2 marks a coupon the server sent as already selected. The
								// last such coupon wins the highlight; for a page of A with status
								// 1 and then B with status 2, B's index becomes selectedPosition 1
								// and selectedCount is 1.
								if (cashCouponSchemas[i].status == 2) {
									noUseCheckBox.setChecked(false);
									selectedCount = 1;
									selectedPosition=couponList.size() - 1;
									selectedCoupons.add(cashCouponSchemas[i]);
								}
								
								/** 最后一张优惠券id***/
								if (i == cashCouponSchemas.length - 1) {
									lastCouponId = cashCouponSchemas[i].id;
								}
							}
							
							
							// When the server reports no more pages, the last row is flagged so
							// the adapter shows the footer.
							if (hasMore == false) {// 没有更多
								if (couponList.size() > 0) {
									// 显示footerview
									couponList.get(couponList.size() - 1).showStatus = 2;
								}
							}
							refreshLayout.setLoadingMore(false);
							refreshLayout.setLoadMoreEnabled(hasMore);
						}else if (TextUtils.isEmpty(id)){
							if (couponList != null) {
								couponList.clear();
							}
							// 显示emptyView
							addEmptyItem();
						}
						if (selectedCoupons!=null && selectedCoupons.size()==0){
							noUseCheckBox.setChecked(true);
						}
						// The adapter is created on the first response of any kind. Later
						// responses reuse it with the same list.
						if (couponAdapter == null) {
							couponAdapter = new CashCouponAdapter(CashCouponActivity.this, couponList);
							listView.setAdapter(couponAdapter);
							couponAdapter.setChildItemListener(CashCouponActivity.this);
						}
						couponAdapter.setSelectedPosition(selectedPosition);
						couponAdapter.notifyDataSetChanged();
						couponAdapter.setUrl(showAllUrl);
						selectedAmountText.setText("已选" + selectedCount + "张" + PayConfigHelper.getInstance().getCashCoupon());
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoadingMore(false);
					}else if (cashCouponRsp.getmHeader().RetCode == PaySdkCode.ORDER_TIME_OUT_6201){
						handler.obtainMessage(cashCouponRsp.getmHeader().RetCode, cashCouponRsp.getmHeader().ErrMsg).sendToTarget();
					}else{
						String msg = cashCouponRsp.getmHeader().ErrMsg;
						int code = cashCouponRsp.getmHeader().RetCode;
						// Any other server error is reported through onPayResult and a toast. The
						// list stays as it is, or gets the empty view if it has no rows.
						SdkMainBegsession.getInstance().onPayResult(code, "", msg);
						Logger.debug(TAG, "loadCashCouponList失败", result.toString());
						showToastAtCenter(code + ":" + msg);
						if (couponList.size() == 0) {// 显示emptyView
							couponList.clear();
							addEmptyItem();
						}
						if (couponAdapter == null) {
							couponAdapter = new CashCouponAdapter(CashCouponActivity.this, couponList);
							listView.setAdapter(couponAdapter);
							couponAdapter.setChildItemListener(CashCouponActivity.this);
						} else {
							couponAdapter.notifyDataSetChanged();
						}
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoadingMore(false);
					}
				}else{
					String msg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
					// An undecodable response is reported to onPayResult as code 3 with the
					// network-unavailable text.
					SdkMainBegsession.getInstance().onPayResult(3, "", msg);
					Logger.warn(TAG, "loadCashCouponList失败 Response is null");
					showToastAtCenter(msg);
					if (couponList.size() == 0) {// 显示emptyView
						couponList.clear();
						addEmptyItem();
					}
					if (couponAdapter == null) {
						couponAdapter = new CashCouponAdapter(CashCouponActivity.this, couponList);
						listView.setAdapter(couponAdapter);
						couponAdapter.setChildItemListener(CashCouponActivity.this);
					} else {
						couponAdapter.notifyDataSetChanged();
					}
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoadingMore(false);
				}
			}

			@Override
			public void onError(JSONObject result) {
				IPayLoadingDialog.dismissDialog();
				// code stays -1 if "Code" is missing, and "Msg" is then never read because both
				// share one try. For example, {"Code":500} with no Msg gives a toast of "500"
				// followed by the network-unavailable text.
				String msg = "";
				int code = -1;
				try {
					code = result.getInt("Code");
					msg = result.getString("Msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(msg)) {
					msg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
				}
				showToastAtCenter(code + msg);
				Logger.error(TAG, "loadCashCouponList失败" + result.toString());
				// The empty view replaces the list when the list is empty or when its last row is
				// already the empty placeholder. A list holding only a placeholder therefore ends
				// with one placeholder, not two.
				if (couponList.size() == 0 || (couponList.size() > 0 && couponList
						.get(couponList.size() - 1).showStatus == 1)) {// 显示emptyView
					couponList.clear();
					addEmptyItem();
				}
				if (couponAdapter == null) {
					couponAdapter = new CashCouponAdapter(CashCouponActivity.this, couponList);
					listView.setAdapter(couponAdapter);
					couponAdapter.setChildItemListener(CashCouponActivity.this);
				} else {
					couponAdapter.notifyDataSetChanged();
				}
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoadingMore(false);
			}
		});
	}

	/**
	 * Accepts either the query or the confirm response. Any other object leaves both arrays empty,
	 * and those empty arrays are still passed to CashierPricing.
	 */
	private void notifyPayTypes(Object obj) {
		QueryCashCouponRsp cashCouponRsp = null;
		ConfirmCashCouponRsp confirmCashCouponRsp = null;
		if (obj instanceof QueryCashCouponRsp) {
			cashCouponRsp = (QueryCashCouponRsp) obj;
		} else if (obj instanceof ConfirmCashCouponRsp) {
			confirmCashCouponRsp = (ConfirmCashCouponRsp) obj;
		}

		MarketPaytypeSchema[] marketSchemas = new MarketPaytypeSchema[0];
		PayTypesSchema[] paytypeSchemas = new PayTypesSchema[0];
		if (cashCouponRsp != null) {
			marketSchemas = cashCouponRsp.getmPayTypes();
			paytypeSchemas = cashCouponRsp.getPayTypes();
		} else if (confirmCashCouponRsp != null) {
			marketSchemas = confirmCashCouponRsp.getmPayTypes();
			paytypeSchemas = confirmCashCouponRsp.getPayTypes();
		}
		// A getter that returns null skips that notification, so pricing keeps its earlier
		// schemas.
		if (marketSchemas != null) {
			CashierPricing.getInstance().notifyMarketPaytypeSchemas(marketSchemas);
		}
		if (paytypeSchemas != null) {
			CashierPricing.getInstance().notifyPayTypeSchema(paytypeSchemas);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any pull-to-refresh or load-more spinner that is still showing when the screen
		// leaves the foreground.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		if (refreshLayout.isLoadingMore()) {
			refreshLayout.setLoadingMore(false);
		}
	}

	@Override
	public void onRefresh() {
		// The work is posted with a 10 ms delay. An empty list sends no request and only gets a
		// placeholder. Otherwise load-more is enabled again and the first page is fetched with an
		// empty id.
		refreshLayout.setLoadingMore(false);
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (couponList.size() == 0) {
					couponList.clear();
					addEmptyItem();
				} else {
					refreshLayout.setLoadMoreEnabled(true);
					PayStatistics.logEvent("cashier_refresh_voucher");
					loadCashCouponList("");
				}
			}
		}, 10);
	}

	@Override
	public void onLoadMore() {
		// The footer is made visible before the delayed check decides whether to fetch or to show
		// the end of the list.
		loadMoreFooterView.setVisibility(View.VISIBLE);
		refreshLayout.setRefreshing(false);
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With no more pages, the last row gets the footer flag. An empty list instead
				// gets a placeholder with id -1, and load-more is switched off.
				if (hasMore == false) {// 没有更多
					if (couponList.size() > 0) {
						// 显示footerview
						couponList.get(couponList.size() - 1).showStatus = 2;
					} else {
						CashCouponSchema emptItem = new CashCouponSchema();
						emptItem.id = -1;
						emptItem.showStatus = 1;
						couponList.add(emptItem);
						if (couponAdapter != null) {
							couponAdapter.setCoupons(couponList);
						}
					}
					if (couponAdapter != null) {
						couponAdapter.notifyDataSetChanged();
					}
					refreshLayout.setLoadingMore(false);
					refreshLayout.setLoadMoreEnabled(false);
				} else {
					refreshLayout.setLoadMoreEnabled(true);
					// A cursor of 0 means no page has loaded yet, so no request is sent.
					if (lastCouponId != 0) {
						loadCashCouponList(String.valueOf(lastCouponId));
					}
				}
			}
		}, 10);
	}

	/**
	 * Adds one empty-view row and disables load-more, since there is nothing to page through.
	 */
	private void addEmptyItem() {
		CashCouponSchema emptItem = new CashCouponSchema();
		emptItem.showStatus = 1;
		couponList.add(emptItem);
		refreshLayout.setLoadMoreEnabled(false);
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		// View ids are looked up by resource name at runtime, so each branch compares against
		// ResourceHelper.getId instead of a constant.
		if (viewId == ResourceHelper.getId(this, "img_cash_coupon_close")) {
			PayStatistics.logEvent("cashier_cancel_voucher");
			finish();
		} else if (viewId ==ResourceHelper.getId(this, "tv_cash_coupon_production")){
			//使用说明
        	try {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("PARAM_TITLE",PayConfigHelper.getInstance().getVcUnit()+"使用说明");
				intent.putExtra("PARAM_URL",PayConfigHelper.getInstance().getVCUrl());
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.debug(TAG,"没有注册WebActivity,请检测AndroidManifest清单文件");
				finishAndCallBack(PaySdkCode.MSG_PAY_FAILED, "", "没有注册WebActivity,请检测AndroidManifest清单文件");
			}
		}else if (viewId ==ResourceHelper.getId(this, "tv_cash_coupon_ok")){
			HashMap<String, String> map = new HashMap<>();
			// "amount" records the number of selected coupons, not a money value.
			map.put("amount", "" + selectedCount);
			PayStatistics.logEvent("cashier_check_voucher", map);
			CashCouponBean bean=new CashCouponBean();
			// With nothing selected, an empty array is sent, which asks to confirm with no coupon.
			String[] id=new String[0];
			if (selectedCoupons!=null && selectedCoupons.size()>0){
				id=new String[selectedCoupons.size()];
				// The set is copied into a list for indexed access, and its insertion order
				// becomes the order of the ids.
				List<CashCouponSchema> list = new ArrayList(selectedCoupons);
				for(int i=0;i<list.size();i++){
					id[i]= String.valueOf(list.get(i).id);
				}
			}
			confirm(bean,id);
		}else if (viewId ==ResourceHelper.getId(this, "re_no_use_cash")){
			// The "no coupon" row clears all three selection fields and the adapter highlight,
			// then updates the count label to 0.
			selectedCoupons.clear();
			selectedCount=0;
			selectedPosition=-1;
			couponAdapter.clearSelection();
			noUseCheckBox.setChecked(true);
			selectedAmountText.setText("已选" + selectedCount + "张" + PayConfigHelper.getInstance().getCashCoupon());
		}
	}
	
	/**
	 * The loading dialog is shown in onPreExecute and dismissed in both result callbacks. Only a
	 * RetCode of 0 updates pricing and closes the screen; failures are reported while the screen
	 * stays open.
	 */
	public void confirm(CashCouponBean bean,String[] ids){
		SdkMainAloneFun.getInstance().confirmCashCoupon(bean, ids, new RequestCallback() {
			
			@Override
			public void onPreExecute() {
				IPayLoadingDialog.showDialog(CashCouponActivity.this, 
						"示例收银台加载中...");	
			}
			
			@Override
			public void onPostExecute(JSONObject result) {
				Logger.debug(TAG ,"ConfirmCashCouponRsp :" + result);
				IPayLoadingDialog.dismissDialog();
				ConfirmCashCouponRsp confirmCashCouponRsp=ConfirmCashCouponRsp.decodeJson(ConfirmCashCouponRsp.class, result);
				if (confirmCashCouponRsp != null){
					if (confirmCashCouponRsp.getmHeader().RetCode == 0) {
						notifyPayTypes(confirmCashCouponRsp);
						finish();
					}else if (confirmCashCouponRsp.getmHeader().RetCode == PaySdkCode.ORDER_TIME_OUT_6201){
						handler.obtainMessage(confirmCashCouponRsp.getmHeader().RetCode, confirmCashCouponRsp.getmHeader().ErrMsg).sendToTarget();
					}else{
						String msg = confirmCashCouponRsp.getmHeader().ErrMsg;
						int code = confirmCashCouponRsp.getmHeader().RetCode;
						SdkMainBegsession.getInstance().onPayResult(code, "", msg);
						Logger.debug(TAG, "confirmCashCoupon失败", result.toString());
					}
				}else{
					String msg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
					SdkMainBegsession.getInstance().onPayResult(3, "", msg);
					Logger.warn(TAG, "confirmCashCoupon失败 Response is null");
				}
			}
			
			@Override
			public void onError(JSONObject result) {
				IPayLoadingDialog.dismissDialog();
				String msg = "";
                int code = -1;
                try {
                	code = result.getInt("Code");
                	msg = result.getString("Msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                }
                showToastAtCenter(code + msg);
            	Logger.error(TAG, "confirmCashCoupon失败" + result.toString());
			}
		});
	}

	@Override
	public void onChildItemClick(AdapterView parent, View view, int position, long id) {
		// Coupons with status 0 cannot be picked, so the click is ignored.
		if (couponList.get(position).status == 0) {
			return;
		}
		selectedCount = 1;
		selectedCoupons.clear();
		selectedCoupons.add(couponList.get(position));
		noUseCheckBox.setChecked(false);
		selectedPosition = position;
		couponAdapter.setSelectedPosition(position);
		// The clicked row becomes status 2 and any other row with status 2 falls back to 1, so one
		// row is selected. For example, statuses [2,1,0] with index 1 clicked become [1,2,0].
		for (int i=0;i<couponList.size();i++){
			if (i == position){
				couponList.get(i).status = 2;
			}else if (i != position && couponList.get(i).status == 2){
				couponList.get(i).status = 1;
			}
		}
		couponAdapter.notifyDataSetChanged();
		selectedAmountText.setText("已选"+selectedCount+"张"+PayConfigHelper.getInstance().getCashCoupon());
	}

	@Override
	protected void onDestroy() {
		// Stops the spinners, drops the adapter reference and the selection, then cancels any
		// query still running through HttpReqTask.
		if (refreshLayout!=null){
			if (refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(false);
			}
			if (refreshLayout.isLoadingMore()){
				refreshLayout.setLoadingMore(false);
			}
		}
		if (couponAdapter!=null){
			couponAdapter=null;
		}
		if (selectedCoupons!=null){
			selectedCoupons.clear();
		}
		HttpReqTask.getInstance().queryCashCouponCancle();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back logs the same cancel event as the close button before the default back handling.
		PayStatistics.logEvent("cashier_cancel_voucher");
		super.onBackPressed();
	}
	
	//判断当前Android os 是否不低于8.0
		@Override
		protected boolean isOreoOrAbove(){
			// True on API 26 and above. onCreate then uses the actual screen orientation when no
			// landscape orientation was requested.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
		}
}
