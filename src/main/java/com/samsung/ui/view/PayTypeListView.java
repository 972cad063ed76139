/*
 * Shows the cashier's payment types as a selectable list and wires the pay button that starts
 * payment. initLayout fixes the starting selection, sets the button's price text and enabled
 * state, and installs the click handlers. onItemClick then moves the selection, which the button's
 * listener reads when tapped. A market schema from the shared CashierPricing singleton can cover
 * the whole price; the selection then becomes -1 and gotoPay starts a market payment instead of a
 * list entry. gotoPay routes list entries by key: coin keys check the account balance first, card
 * keys refresh card data before paying, and entries priced above the order ask the user to accept
 * the fee.
 */
package com.samsung.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.SdkConfig;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.utils.Logger;
import com.samsung.sdk.main.SdkMainPayHub;
import com.samsung.sdk.main.UpdateConfigInfo;
import com.samsung.ui.activity.PayBaseActivity;
import com.samsung.ui.adapter.CashierPayTypeAdapter;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.PayKeyChecker;
import com.samsung.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class PayTypeListView implements AdapterView.OnItemClickListener {

    /**
     * Index of the chosen entry in schemas, or -1 when the market schema pays the whole price; the
     * pay button's listener reads it at click time.
     */
    private int selectedPosition = 0;
    private List<PayTypesSchema> schemas;
    private CashierPayTypeAdapter adapter;
    private PayBaseActivity activity;
    private boolean showPrice;
    private View goPayBtn;
    /**
     * Minimum gap between two gotoPay runs. With lastActionTime starting at -1 the first call
     * always passes, and repeated taps within one second are dropped.
     */
    private long intervalMs = 1000;
    private long lastActionTime = -1;

    public PayTypeListView(PayBaseActivity activity, List<PayTypesSchema> schemas, View goPayBtn, boolean showPrice) {
        this.activity = activity;
        this.schemas = schemas;
        this.goPayBtn = goPayBtn;
        this.showPrice = showPrice;
    }

    /**
     * 是否有可支付方式，包括优惠券、可用支付通道
     */
    private boolean hasPayableOption() {
        int payableCount = 0;
        MarketPaytypeSchema marketPaytypeSchema = CashierPricing.getInstance().getMarketSchema();
        // A market schema counts as payable on its own, even if every list entry is blocked.
        if (marketPaytypeSchema != null) {
            return true;
        }

        return hasAvailablePayType();
    }

    /**
     * 是否有可用的支付通道：未屏蔽的支付通道可用，阻止原因为“余额不足”的积分支付也可用
     */
    private boolean hasAvailablePayType() {
        if (schemas != null) {
            for (PayTypesSchema payTypesSchema : schemas) {
                // One entry is enough: either its Block field is empty, or it is the ID 5 type
                // blocked only for "BALANCE_NOT_ENOUGH".
                if (TextUtils.isEmpty(payTypesSchema.Block) || isScoinPayUsable(payTypesSchema)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否积分支付(且未屏蔽或者阻止原因为余额不足)
     */
    private boolean isScoinPayUsable(PayTypesSchema payTypesSchema) {
        if (payTypesSchema == null) {
            return false;
        }
        if (payTypesSchema.ID != 5) {
            return false;
        }
        if (TextUtils.isEmpty(payTypesSchema.Block)) {
            return true;
        }
        // A blocked ID 5 entry stays usable only for this reason, so the user can still pick it
        // and reach the recharge dialog in payWithBalanceCheck; any other reason rejects it.
        if ("BALANCE_NOT_ENOUGH".equals(payTypesSchema.BReason)) {
            return true;
        }
        return false;
    }

    public LinearLayout initLayout(int position) {
        selectedPosition = position;
        if (schemas != null && schemas.size() > 0) {
            // An out-of-range starting position falls back to the first entry: with three entries,
            // position 5 becomes 0. A null or empty list keeps the given value.
            if (selectedPosition > schemas.size() - 1) {
                selectedPosition = 0;
            }
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        MyListView listView = new MyListView(activity, null);
        listView.setDividerHeight(0);

        adapter = new CashierPayTypeAdapter(activity, schemas, showPrice);
        listView.setAdapter(adapter);
        adapter.setSelectedIndex(selectedPosition);

        boolean hasUsablePayOption = hasPayableOption();
        MarketPaytypeSchema marketPaytypeSchema = CashierPricing.getInstance().getMarketSchema();
        long price = 0;
        //设置确认支付按钮显示的价格
        if (schemas != null && hasUsablePayOption && schemas.size() > 0) {
            // Without any payable option the price stays 0 and the button is disabled below.
            PayTypesSchema payTypesSchema = schemas.get(selectedPosition);
            adapter.setSelectedIndex(selectedPosition);
            price = payTypesSchema.Price;
        }

        if (marketPaytypeSchema != null) {
            // When the market money is at least the order price nothing else needs paying. The
            // shown price becomes 0 and the selection -1, which sends gotoPay to payWithMarket and
            // logs "voucher"; for example, money 1000 against price 1000 shows 0.00.
            if (marketPaytypeSchema.money >= CashierPricing.getInstance().getPrice()) {
                price = 0;
                selectedPosition = -1;
            }
        }
        if (goPayBtn != null) {
            // Prices are in hundredths: the label divides by 100 and setScale(2) pads, so 1999
            // shows as 19.99 and 500 as 5.00.
            if (hasUsablePayOption) {
                // A market schema alone counts as payable. If it leaves a nonzero price and no
                // list entry is usable, that remainder cannot be paid, so the button stays
                // disabled.
                if (price != 0 && !hasAvailablePayType()) {
                    goPayBtn.setEnabled(false);
                } else {
                    goPayBtn.setEnabled(true);
                }
                ((TextView) goPayBtn).setText("确认支付 ¥"
                        + new BigDecimal(price).divide(new BigDecimal(100)).setScale(2)
                        .toString());
                goPayBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // gotoPay runs before the log is built, using the selection current at
                        // click time.
                        Logger.debug("PayTypeListView", "positon :" + selectedPosition);
                        gotoPay(selectedPosition);

                        HashMap<String, String> logData = new HashMap<String, String>();
                        String payType = "";
                        if (selectedPosition == -1) {
                            payType = "voucher";
                        } else {
                            PayTypesSchema payTypesSchema = null;
                            // This market schema is the one read when the layout was built, while
                            // gotoPay reads it again. A market amount above 0 but below the order
                            // price logs "mixpay" whichever entry is chosen.
                            if (marketPaytypeSchema != null
                                    && marketPaytypeSchema.money < CashierPricing
                                    .getInstance().getPrice()
                                    && marketPaytypeSchema.money > 0) {
                                payType = "mixpay";
                            } else {
                                payTypesSchema = schemas.get(selectedPosition);
                                // Only four IDs have labels; any other ID logs an empty paytype.
                                switch (payTypesSchema.ID) {
                                    case 5:
                                        payType = "scoinpay";
                                        break;
                                    case 115:
                                        payType = "samsungpay";
                                        break;
                                    case 401:
                                        payType = "alipay";
                                        break;
                                    case 403:
                                        payType = "wechatpay";
                                        break;
                                    default:
                                        break;
                                }
                            }

                        }
                        logData.put("paytype", payType);
                        PayStatistics.logEvent("cashier_click_pay", logData);
                    }
                });

            } else {
                ((TextView) goPayBtn).setText("确认支付");
                // With no payable option the button shows no price and cannot be tapped.
                goPayBtn.setEnabled(false);
            }
        }

        listView.setOnItemClickListener(this);

        layout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 切换支付方式，通知适配器刷新
        if (schemas != null) {
            long price = 0;
            PayTypesSchema payTypesSchema = schemas.get(position);
            price = payTypesSchema.Price;
            if (payTypesSchema != null) {
                //屏蔽状态不可选
                //积分支付屏蔽情况下也可选(不足理由为“余额不足”)
                if(payTypesSchema.ID == 5 ){
                    if(TextUtils.isEmpty(payTypesSchema.Block) || "BALANCE_NOT_ENOUGH".equals(payTypesSchema.BReason)){
                    }else {
                        return;
                    }
                } else {
                    if (!TextUtils.isEmpty(payTypesSchema.Block)) {
                        return;
                    }
                }
                // The new index also goes to the host activity, and notifyDataSetInvalidated makes
                // the rows redraw with the new selected index. Only the button text changes here;
                // its enabled state is not re-evaluated.
                selectedPosition = position;
                activity.updatePosition(selectedPosition);
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetInvalidated();
                // Same hundredths formatting as in initLayout, using the tapped entry's price.
                if (goPayBtn != null) {
                    ((TextView) goPayBtn).setText("确认支付 ¥"
                            + new BigDecimal(price).divide(new BigDecimal(100))
                            .setScale(2).toString());
                }
            }
        }
    }

    public void gotoPay(int index) {
        long actionTime = System.currentTimeMillis();
        // Example: taps at 5000 ms and 5600 ms give a gap of 600, not above 1000, so the second
        // tap is ignored and lastActionTime stays 5000.
        if ((actionTime - lastActionTime) > intervalMs) {
            lastActionTime = actionTime;
            MarketPaytypeSchema marketPaytypeSchema = CashierPricing.getInstance().getMarketSchema();

            // A valid index wins over the market schema. With index -1 or an empty list the market
            // schema pays, and if it is null nothing happens.
            if (schemas != null && schemas.size() > 0 && index >= 0) {
                //选择其中一种支付方式
                final PayTypesSchema selectedSchema = schemas.get(index);
                // Coin-key entries skip the fee check and go through the balance check instead.
                if (PayKeyChecker.isCoinKey(selectedSchema.Key)) {
                    payWithBalanceCheck(selectedSchema);
                } else if (selectedSchema.Price > CashierPricing.getInstance().getPrice()) {
                    // The amount above the order price is shown as a fee before paying; for
                    // example, 1050 against 1000 gives "10.50" with a fee of "0.50". Cancel only
                    // closes the dialog.
                    String price = new BigDecimal(selectedSchema.Price)
                            .divide(new BigDecimal(100)).setScale(2).toString();
                    long rate = selectedSchema.Price
                            - CashierPricing.getInstance().getPrice();
                    String sRate = new BigDecimal(rate)
                            .divide(new BigDecimal(100)).setScale(2).toString();
                    String hintStr = "该支付方式需付款" + price + "元，其中通道手续费" + sRate + "元";
                    new IpayCommonDialog.Builder(activity).setMessageCenter(true).setMessage(hintStr)
                            .setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    payWithSchema(selectedSchema, index);
                                    dialogInterface.dismiss();
                                    dialogInterface.cancel();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            dialogInterface.cancel();
                        }
                    }).show();
                } else {
                    payWithSchema(selectedSchema, index);
                }

            } else if (marketPaytypeSchema != null) {
                payWithMarket(marketPaytypeSchema);
            }
        }
    }

    /**
     * 选择的某中支付方式
     *
     * @param schema 选择的某一种支付方式
     */
    private void payWithSchema(PayTypesSchema schema, int position) {
        if (schema == null) {
            return;
        }
        // Phone-card and game-card keys need fresh card data first; every other key starts payment
        // directly from the schema.
        if (PayKeyChecker.isPhoneCardKey(schema.Key) || PayKeyChecker.isGameCardKey(schema.Key)) {
            updateCardAndPay(schema);
        } else {
            SdkMainPayHub.getInstance().startPay(activity, OrderBean.buildPayOrderBean(schema));
        }
    }



    private void payWithMarket(MarketPaytypeSchema marketPaytypeSchema) {
        SdkMainPayHub.getInstance().startPay(activity, OrderBean.buildPayOrderBean(marketPaytypeSchema));
    }

    private void updateCardAndPay(final PayTypesSchema payTypesSchema) {
        // The loading dialog is dismissed on both callback paths. On failure the returned message
        // is shown as a toast and no payment starts.
        IPayLoadingDialog.showDialog(activity, "加载中...");
        UpdateConfigInfo.getInstance().updatePayCardInfo(payTypesSchema, CashierPricing.getInstance().getTT(), new UpdateConfigInfo.CallBack() {
            @Override
            public void onFail(String statusMsg) {
                IPayLoadingDialog.dismissDialog();
                ToastUtils.show(activity, statusMsg);
            }

            @Override
            public void onSuccess() {
                IPayLoadingDialog.dismissDialog();
                SdkMainPayHub.getInstance().startPay(activity, OrderBean.buildPayOrderBean(payTypesSchema));
            }
        });
    }

    private void payWithBalanceCheck(final PayTypesSchema payTypesSchema) {
        //先校验账户状态
        if (!TextUtils.isEmpty(CashierPricing.getInstance().getLName())) {
            // Reached only when LName is non-empty; otherwise the tap does nothing. A price equal
            // to the balance passes, and only a larger one opens the insufficient-balance dialog.
            if (payTypesSchema.Price > CashierPricing.getInstance().getBalance()) {
                showInsufficientBalanceDialog();
            } else {
                launchPayHubActivity(payTypesSchema);
            }
        }
    }

    private void launchPayHubActivity(PayTypesSchema payTypesSchema) {
        if (payTypesSchema == null) {
            return;
        }
        try {
            Class scoinPayClazz = null;
            // The pay activity is looked up by name at run time. If the class is missing or the
            // start fails, the exception is only printed and the user sees nothing.
            scoinPayClazz = Class.forName("com.samsung.ui.activity.IAppPayHubActivity");
            Intent intent = new Intent(activity, scoinPayClazz);
            intent.putExtra("PAY_TYPE_MARK", payTypesSchema.ID);
            intent.putExtra("PAY_TYPE_SCHEMA_MARK", payTypesSchema);

            int flag=intent.getFlags();
            // Existing flags are kept and FLAG_ACTIVITY_NO_USER_ACTION is added, which stops the
            // leave-hint callback on the activity being left.
            intent.setFlags(flag|Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInsufficientBalanceDialog() {
        new IpayCommonDialog.Builder(activity).setMessageCenter(true).setMessage("三星币余额不足，无法完成支付!")
                .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Recharge goes through the pay hub. The dialog closes either way, and the
                        // other button only logs, leaving the list open for another choice.
                        SdkMainPayHub.getInstance().gotoCharge(activity);
                        PayStatistics.logEvent("scoinpay_recharge");
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                }).setNegativeButton("其他支付方式",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PayStatistics.logEvent("scoinpay_other_paytype");
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                }).show();
    }

    public class MyListView extends ListView {

        public MyListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // When the SDK config has no context, the adapter is dropped before measuring, so the
            // list measures with no rows.
            if (SdkConfig.getInstance().getContext() == null) {
                setAdapter(null);
            }
            // Same expanding measure as the notice list: the largest size a measure spec holds,
            // with AT_MOST, so every row is measured and the list takes their total height.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
