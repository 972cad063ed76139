/*
 * Runs the recharge screen, which shows a grid of recharge amounts and a list of pay types that
 * both come from the server. onCreate sets up the views and sends a first query with amount 0.
 * That first answer fills the amount grid, and every successful answer also refreshes the pay
 * types, the event label and the shared config, account and pricing caches. Tapping a different
 * amount sends the query again with that amount. Tapping a pay type enables the next button, which
 * hands the charge to typeListView. The payTypes list is the one object shared with typeListView,
 * so it is refilled in place.
 */
package com.samsung.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.SdkConfig;
import com.samsung.interfaces.authentactor.AccountCacheHelper;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.QueryRechargeTypeReq;
import com.samsung.interfaces.network.protocol.response.QueryChargeListResponse;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.interfaces.network.protocol.schemas.RechrSchema;
import com.samsung.network.RequestCallback;
import com.samsung.sdk.main.WebActivity;
import com.samsung.ui.adapter.RechargeAmountAdapter;
import com.samsung.ui.dialog.CouponDialog;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.view.ChargeAmountGridView;
import com.samsung.ui.view.ChargeTypeListView;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.utils.DeviceInfoUtils;
import com.samsung.utils.Logger;
import com.samsung.utils.PayStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends PayBaseActivity implements View.OnClickListener {
    private static final String TAG = ChargeActivity.class.getSimpleName();

    private ImageView leftIcon;
    private TextView titleMiddle;
    private TextView titleRight;
    private ImageView rightIcon;
    private Button nextButton;
    private TextView detailText;
    private ChargeAmountGridView amountGridView;
    private RechargeAmountAdapter amountAdapter;
    private ChargeTypeListView typeListView;
    private LinearLayout listContainer;

    /**
     * Filled only from the amount-0 answer, so its indexes match grid positions; selectedIndex
     * points into it.
     */
    private List<RechrSchema> rechargeSchemas = new ArrayList<>();
    /**
     * Passed to ChargeTypeListView in the constructor; updatePayTypes clears and refills this same
     * object rather than replacing it.
     */
    private List<PayTypesSchema> payTypes = new ArrayList<>();
    /**
     * Stays 0 unless the server marks an entry as selected.
     */
    private int selectedIndex = 0;
    /**
     * Read by updatePayTypes to decide whether pay type 115 may be listed at all.
     */
    private boolean hasSpecialAuth;
    private int actId;
    private String rechargeActivity;
    private String detailLabel;
    private String payTypesMode;

    /**
     * The list view is built before onCreate, while payTypes is still empty, so initViews can add
     * its layout at once.
     */
    public ChargeActivity() {
        typeListView = new ChargeTypeListView(this, payTypes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restore whose saved state has isCreated set finishes the screen at once instead of
        // building it again.
        if(savedInstanceState != null && savedInstanceState.getBoolean("isCreated")){
            Logger.i("", TAG + "=======内存异常==========");
            finish();
            return;
        }
        // Only the two landscape constants pick the _h layout; any other requested orientation,
        // unspecified included, gets _v.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setContentView(ResourceHelper.getLayoutId(this, "ipay_ui_charge_layout_h"));
        } else {
            setContentView(ResourceHelper.getLayoutId(this, "ipay_ui_charge_layout_v"));
        }

        // Views must exist before the query goes out, and hasSpecialAuth must be set before its
        // answer reaches updatePayTypes.
        initViews();
        hasSpecialAuth = DeviceInfoUtils.isSamsungPayAvailable(this);
        loadChargeList(0);
        PayStatistics.logEvent("recharge_show");
    }

    private void initViews() {
        leftIcon = (ImageView) findViewById(ResourceHelper.getId(this, "activity_title_bar_left"));
        leftIcon.setOnClickListener(this);

        titleMiddle = (TextView) findViewById(ResourceHelper.getId(this, "activity_title_bar_middle"));
        titleMiddle.setText("充值" + PayConfigHelper.getInstance().getVcUnit());

        titleRight = (TextView) findViewById(ResourceHelper.getId(this, "activity_title_bar_right"));
        titleRight.setVisibility(View.GONE);

        rightIcon = (ImageView) findViewById(ResourceHelper.getId(this, "iv_right_activity_msg"));
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(this);

        detailText = (TextView) findViewById(ResourceHelper.getId(this, "tv_charge_act_detail"));
        detailText.setOnClickListener(this);

        amountGridView = (ChargeAmountGridView) findViewById(ResourceHelper.getId(this, "ipay_charge_amount_grid_view"));
        amountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the tile that is already selected does nothing, so no repeat query is
                // sent. Otherwise the flags move, the rebate stays hidden until a pay type is
                // picked again, and the tile's amount is queried.
                if (selectedIndex != i) {
                    rechargeSchemas.get(selectedIndex).selected = false;
                    rechargeSchemas.get(i).selected = true;
                    selectedIndex = i;
                    amountAdapter.setShowRebate(false);
                    amountAdapter.notifyDataSetChanged();
                    loadChargeList(rechargeSchemas.get(i).amount);
                }
            }
        });

        nextButton = (Button) findViewById(ResourceHelper.getId(this, "next_bt"));
        nextButton.setOnClickListener(this);
        listContainer = (LinearLayout) findViewById(ResourceHelper.getId(this, "ipay_ll_charge_listview"));
        listContainer.removeAllViews();
        listContainer.addView(typeListView.initLayout());
        typeListView.setListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position -1 means nothing is chosen, and the next button is disabled.
                nextButton.setEnabled(i > -1);
                // amountAdapter is still null when the first answer carried no amounts, so the
                // rebate toggle is skipped.
                if (i > -1 && amountAdapter != null) {
                    PayTypesSchema schema = payTypes.get(i);
                    // With mode "ALL" in any letter case the rebate shows for every pay type.
                    // Otherwise it shows only when the chosen type has a Label, so a type whose
                    // Label is "" hides it.
                    if (payTypesMode != null && payTypesMode.equalsIgnoreCase("ALL")) {
                        amountAdapter.setShowRebate(true);
                    } else {
                        amountAdapter.setShowRebate(!TextUtils.isEmpty(schema.Label));
                    }
                }
            }
        });
    }

    /**
     * Left empty, so the base class's reloads after activity results and failed payments change
     * nothing on this screen.
     */
    @Override
    protected void reload() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "activity_title_bar_left")) {
            PayStatistics.logEvent("recharge_click_back", null);
            finish();
        } else if (v.getId() == ResourceHelper.getId(this, "next_bt")) {
            if (typeListView == null) {
                Logger.i(TAG, "点击确认充值时，chargeTypeListView为空");
            } else if (typeListView.getSelectedPos() == -1) {
                Toast.makeText(this, "请选择充值金额", Toast.LENGTH_SHORT).show();
            } else {
                typeListView.startCharge();
            }
        } else if (id == ResourceHelper.getId(this, "iv_right_activity_msg")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("PARAM_URL", PayConfigHelper.getInstance().getVCUrl());
            startActivity(intent);
        } else if (id == ResourceHelper.getId(this, "tv_charge_act_detail")) {
            // Both values come from the ex block of the latest answer. The dialog opens only when
            // both are set.
            if (actId != 0 && !TextUtils.isEmpty(rechargeActivity))
                CouponDialog.newInstance(actId, rechargeActivity).show(getFragmentManager(), CouponDialog.TAG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back logs and finishes here, and the key event is still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PayStatistics.logEvent("recharge_click_back", null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadChargeList(long amount) {
        // The amount goes to the list view before the request, so it already holds the new amount
        // while the answer is pending. Each callback path closes the loading dialog.
        typeListView.setAmount(amount);
        IPayLoadingDialog.showDialog(this, ResourceHelper.getString(this, "ipay_loading"));
        long ver = PayConfigHelper.getInstance().getCfgVersion();
        QueryRechargeTypeReq req = new QueryRechargeTypeReq(amount, ver, SdkConfig.getInstance().appId);
        HttpReqTask.getInstance().queryChargeList(req, new QueryChargeCallback(amount));
    }

    /**
     * Remembers the amount it was made for, so onPostExecute can tell the first load (0) from a
     * re-query.
     */
    class QueryChargeCallback implements RequestCallback {
        private long amount = 0;

        public QueryChargeCallback(long amount) {
            this.amount = amount;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(JSONObject response) {
            Logger.d(TAG, "---this is QueryRechargeType finish---");
            IPayLoadingDialog.dismissDialog();
            QueryChargeListResponse resp = QueryChargeListResponse.decodeJson(QueryChargeListResponse.class, response);
            // Success needs both a decoded response and a header RetCode of 0. Anything else goes
            // to the failure branch, which closes the screen.
            if (resp != null && resp.getmHeader().RetCode == 0) {
                Logger.d(TAG, "QueryRechargeType成功" + response.toString());
                if (resp.getClientCfg() != null) {
                    PayConfigHelper.getInstance().updateClientCfg(resp.getClientCfg());
                }
                if (resp.getUser() != null) {
                    AccountCacheHelper.getInstance().addOrUpdateAccount(ChargeActivity.this, resp.getUser());
                }
                if (resp.getAccount() != null) {
                    CashierPricing.getInstance().notifyAccountSchema(resp.getAccount());
                }
                // Only the amount-0 answer builds the grid. With amounts [6, 30, 98] where 30 is
                // flagged, selectedIndex becomes 1 and the list view gets 30. If several are
                // flagged the last one wins, and if none is flagged the index stays 0.
                if (amount == 0 && resp.getSelects() != null && resp.getSelects().length > 0) {
                    for (int i = 0; i < resp.getSelects().length; i++) {
                        rechargeSchemas.add(resp.getSelects()[i]);
                        if (resp.getSelects()[i].selected) {
                            typeListView.setAmount(resp.getSelects()[i].amount);
                            selectedIndex = i;
                        }
                    }
                    amountAdapter = new RechargeAmountAdapter(ChargeActivity.this, rechargeSchemas);
                    amountGridView.setAdapter(amountAdapter);
                }
                // Stored on every success and read later by the pay type click listener.
                payTypesMode = resp.getPayTypes();
                // This block must run before updatePayTypes below, because each pay type is
                // stamped with the actId set here.
                if (resp.getEx() != null) {
                    actId = resp.getEx().getActId();
                    rechargeActivity = resp.getEx().getRechrAct();
                    // An empty label leaves the text from an earlier answer in place.
                    if (!TextUtils.isEmpty(resp.getEx().getLabel())) {
                        detailLabel = resp.getEx().getLabel();
                        refreshDetailLabel();
                    }
                }
                // When an answer lists no pay types, the previous list stays on screen.
                if (resp.getRechrTypes() != null && resp.getRechrTypes().length > 0) {
                    updatePayTypes(resp.getRechrTypes());
                }
            } else {
                // A response that did not decode has no header, so the network error string is
                // used; otherwise the server's ErrMsg is shown.
                String errorMsg = resp != null ? resp.getmHeader().ErrMsg : ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                showToastAtCenter(errorMsg);
                Logger.d(TAG, "QueryRechargeType失败" + response.toString());
                finish();
            }
        }

        @Override
        public void onError(JSONObject response) {
            // The failure message is shown on screen.
            IPayLoadingDialog.dismissDialog();
            String errorMsg = "";
            try {
                // getString throws when Msg is absent, so the message stays empty and falls
                // back to the network error string. Unlike a failed onPostExecute, this leaves the
                // screen open.
                errorMsg = response.getString("Msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
            }
            Logger.d(TAG, "QueryRechargeType失败" + response.toString());
            showToastAtCenter(errorMsg);
        }
    }

    private void refreshDetailLabel() {
        // Hides the text for an empty label, although the callback only calls this with a
        // non-empty one.
        detailText.setVisibility(TextUtils.isEmpty(detailLabel) ? View.GONE : View.VISIBLE);
        detailText.setText(detailLabel);
    }

    private void updatePayTypes(PayTypesSchema[] types) {
        // Guard for null or empty input, which keeps the current list.
        if (types == null || types.length == 0) {
            return;
        }
        payTypes.clear();
        for (PayTypesSchema schema : types) {
            // pay type 115 is only listed when the device allows it and it is not blocked
            if (hasSpecialAuth || schema.ID != 115) {
                // With hasSpecialAuth true, the types [1, 115 with a Block, 2] become [1, 2]; with
                // it false, 115 is dropped whatever its Block says. Every other ID is kept.
                if (schema.ID == 115 && !TextUtils.isEmpty(schema.Block)) {
                    continue;
                }
                // Every kept type carries the actId from the same answer.
                schema.setActId(actId);
                payTypes.add(schema);
            }
        }
        // The shared list has changed in place, so the view is told to redraw it.
        typeListView.notifyDataSetChanged();
    }
}
