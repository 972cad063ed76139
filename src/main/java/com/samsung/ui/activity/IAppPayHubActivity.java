/*
 * Confirms a payment made in the virtual currency. It shows the chosen pay type's price and the
 * account balance, and submit hands an order to SdkMainPayHub. The pay type comes from the intent
 * extra PAY_TYPE_SCHEMA_MARK, or else from CashierPricing's pay type 5. reload formats both
 * amounts and runs on create and on resume; PayBaseActivity also calls it after activity results
 * and failed payments. The back key asks before abandoning, and confirming ends the whole payment
 * with code 2. The screen registers with ActivityManager on create and unregisters on destroy.
 */
package com.samsung.ui.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.sdk.main.SdkMainPayHub;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.Logger;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.ScreenUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class IAppPayHubActivity extends PayBaseActivity implements View.OnClickListener {

    private final static String TAG = IAppPayHubActivity.class.getName();
    /**
     * Intent extra key under which the caller passes a serialized PayTypesSchema.
     */
    public static final String PAY_TYPE_SCHEMA_MARK = "PAY_TYPE_SCHEMA_MARK";

    private LinearLayout backLayout;
    private TextView titleText;

    private TextView priceText, balanceText;
    private TextView submitButton;

    private RelativeLayout virtualPayArea;

    private PayTypesSchema payType;
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing.
     */
    private IpayCommonDialog abandonDialog = null;

    @Override
    protected boolean isOreoOrAbove() {
        // True on API level 26 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.getBoolean("isCreated")){
            Logger.i("", TAG + "=======内存异常==========");
            finish();
            return;
        }
        // Paired with removeActivity in onDestroy.
        ActivityManager.getInstance().addActivity(this);
        setContentView(ResourceHelper.getLayoutId(IAppPayHubActivity.this, "ipay_ui_pay_hub_iapppay_layout"));

        // The pay type is read first and the views found next, because reload below needs both.
        payType = readPayType();
        initViews();
        // In landscape the pay area is given the width returned by ScreenUtils.getMinSideSpace;
        // other orientations keep the layout's width.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            virtualPayArea.getLayoutParams().width = ScreenUtils.getMinSideSpace(this, 0);
        }
        reload();
    }

    private void initViews() {

        backLayout = (LinearLayout) findViewById(ResourceHelper.getId(IAppPayHubActivity.this, "ll_left_back"));
        backLayout.setOnClickListener(this);

        titleText = (TextView) findViewById(ResourceHelper.getId(this, "tv_middle_title"));
        titleText.setText(PayConfigHelper.getInstance().getVcUnit() + "支付");

        virtualPayArea = (RelativeLayout) findViewById(ResourceHelper.getId(this, "ipay_virtual_pay_area"));

        priceText = (TextView) findViewById(ResourceHelper.getId(this, "tv_price_aipay"));
        balanceText = (TextView) findViewById(ResourceHelper.getId(this, "tv_balance"));

        submitButton = (TextView) findViewById(ResourceHelper.getId(this, "tv_submit_btn"));
        submitButton.setOnClickListener(this);

    }

    @Override
    protected void reload() {

        // The US symbols make the decimal separator always '.', which the split below relies on.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        long orderPrice = 0;
        if (payType != null)
            orderPrice = payType.Price;
        // The price is in cents. For 1234, dividing by 100 gives 12.34, formatted as "12.34" and
        // split into "12" and "34", so the fraction is drawn small before the yuan sign. A null
        // pay type shows "0.00".
        String strPrice = df.format(new BigDecimal(orderPrice).divide(new BigDecimal(100)).doubleValue());
        String[] prices = strPrice.split("\\.");
        priceText.setText(Html.fromHtml(prices[0] + ".<small>" + prices[1] + "元" + "</small>"));

        long balance = CashierPricing.getInstance().getBalance();
        // Dividing cents by 100 never needs more than two decimals, so setScale(2) only pads: 150
        // gives 1.5, shown as 1.50. The same figure appears in both the currency unit and yuan.
        String sBalance = new BigDecimal(balance).divide(new BigDecimal(100)).setScale(2).toString();
        balanceText.setText("余额：" + sBalance + " " + PayConfigHelper.getInstance().getVcUnit() + " (" + sBalance + "元" + ")");
    }

    private PayTypesSchema readPayType() {

        PayTypesSchema payType = (PayTypesSchema) getIntent().getSerializableExtra(PAY_TYPE_SCHEMA_MARK);
        // With no pay type in the intent (a LeadFlag 1 start), CashierPricing's pay type 5 is
        // shown and paid.
        return payType != null ? payType : CashierPricing.getInstance().getPayType(5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on each resume, so the balance is fresh after returning from another screen.
        reload();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The title-bar back only logs and closes this screen, with no confirm and no result
        // callback.
        if (id == ResourceHelper.getId(this, "ll_left_back")) {
            PayStatistics.logEvent("scoinpay_cancel", null);
            finish();
        } else if (id == ResourceHelper.getId(this, "tv_submit_btn")) {
            PayStatistics.logEvent("scoinpay_conform");
            startPay();
        }
    }

    /**
     * super is not called, so the back key never closes the screen directly; the dialog decides.
     */
    @Override
    public void onBackPressed() {
        PayStatistics.logEvent("scoinpay_cancel", null);
        showAbandonDialog();
    }

    private void showAbandonDialog(){
        abandonDialog = new IpayCommonDialog.Builder(this).setMessageCenter(true).setMessage("确认放弃购买商品？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        PayStatistics.logEvent("cashier_cancel");
                        // Confirming ends the whole payment as cancelled with code 2 before the
                        // dialog is dismissed.
                        finishAndCallBack(2, "", "取消支付");
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).show();
    }

    private void startPay() {
        if(payType == null){
            // When CashierPricing had no pay type 5 as the screen opened, it is asked again here and
            // the answer kept for later calls.
            payType = CashierPricing.getInstance().getPayType(5);
        }
        // The order is built from whatever payType holds at this point.
        SdkMainPayHub.getInstance().startPay(this, OrderBean.buildPayOrderBean(payType));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters by local class name, then dismisses a dialog that is still open so it does
        // not outlive the window.
        ActivityManager.getInstance().removeActivity(getLocalClassName());
        if (abandonDialog != null && abandonDialog.isShowing()) {
            abandonDialog.dismiss();
        }
        abandonDialog = null;
    }
}
