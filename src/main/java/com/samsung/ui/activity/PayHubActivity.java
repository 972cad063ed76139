/*
 * Shows the cashier screen for the current order and rebuilds it from the shared CashierPricing
 * singleton each time the activity resumes. onCreate picks a landscape or portrait layout and
 * binds views once; onResume calls reload, which runs bindPricingInfo to fill in the name, price,
 * notice, pay types, activity entry, voucher row and ad banner. Clicks are routed through one
 * onClick that compares the view id with ResourceHelper ids and opens the person center, the
 * coupon list, web pages or the coupon exchange dialog. The ad banner's on/off flag lives in
 * SdkConfig, so closing or clicking it stops later reloads from loading it again.
 */
package com.samsung.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iapppay.service.logs.PayLog;
import com.samsung.SdkConfig;
import com.samsung.image.ImageLoader;
import com.samsung.image.listener.ImageLoadError;
import com.samsung.image.listener.ImageLoadListener;
import com.samsung.utils.Logger;
import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.framwork.ABSHeader;
import com.samsung.interfaces.network.protocol.schemas.ActivitySchema;
import com.samsung.interfaces.network.protocol.schemas.ExSchema;
import com.samsung.interfaces.network.protocol.schemas.MarketPaytypeSchema;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.view.IpayCouponView;
import com.samsung.ui.view.PayTypeListView;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.ui.widget.IpayCouponDialog;
import com.samsung.utils.BitmapUtil;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.ScreenUtils;
import com.samsung.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the view references bound in initViews; they must be set before reload runs, which
 * onCreate guarantees by binding before onResume.
 */
public class PayHubActivity extends PayBaseActivity implements View.OnClickListener {

    private final static String TAG = PayHubActivity.class.getSimpleName();
    private TextView waresNameView, priceView, noticeView, orderIdView,
            submitButton, qqView, titleView, titleRightView;
    private LinearLayout noticeLayout, payListLayout;
    private List<PayTypesSchema> payTypes = new ArrayList<PayTypesSchema>();
    private PayTypeListView payTypeListView;
    private LinearLayout voucherLayout;
    private TextView cashCouponNameView, preferentialAmountView, cashBlockView, hasVoucherView;
    private RelativeLayout activityLayout;
    private ImageView activityDotView, titleDotView;
    private LinearLayout line1Layout;
    private View voucherBottomLine;
    /**
     * True when the portrait layout was inflated; it changes the name suffix and is passed on to
     * PayTypeListView.
     */
    private boolean isVertical;
    private View payTypeDivider;
    private TextView exchangeButton;
    private IpayCouponDialog couponDialog;

    RelativeLayout adLayout;
    private ImageView adImageView;
    private ImageView adCloseView;
    private IpayCouponView couponView;

    /**
     * Order price in the smallest currency unit (hundredths), cached by bindPricingInfo so
     * updateMarketVoucher can cap the shown discount against it.
     */
    long price = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restoring from a saved state whose isCreated flag is true, the activity finishes at
        // once and skips registration and layout, so none of the view fields are bound.
        if(savedInstanceState != null){
            boolean isCreated = savedInstanceState.getBoolean("isCreated");
            if(isCreated){
                Logger.debug("",TAG+ "=======内存异常==========");
                finish();
                return;
            }
        }
        ActivityManager.getInstance().addActivity(this);
        LayoutInflater inflater = getLayoutInflater();
        View root = null;
        // Only the two landscape orientation values choose the horizontal layout; any other
        // requested orientation, including unspecified, gets the vertical one.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            root = inflater.inflate(ResourceHelper.getLayoutId(this, "ipay_ui_pay_hub_layout_h"),
                    null);
            isVertical = false;
        } else {
            root = inflater.inflate(ResourceHelper.getLayoutId(this,"ipay_ui_pay_hub_layout_v"), null);
            isVertical = true;
        }
        setContentView(root);
        initViews(root);
    }

    /**
     * Title bar views are looked up on the activity while the body views are looked up on the
     * inflated root; every clickable view registers this activity as its listener so onClick can
     * dispatch by id.
     */
    private void initViews(View root) {
        if (root == null)
            return;

        ImageView backView = (ImageView) findViewById(ResourceHelper.getId(this,"activity_title_bar_left"));
        titleView = (TextView) findViewById(ResourceHelper
                .getId(this,"activity_title_bar_middle"));
        titleRightView = (TextView) findViewById(ResourceHelper.getId(this,
                "activity_title_bar_right"));
        backView.setOnClickListener(this);
        titleRightView.setOnClickListener(this);

        // Attaches the long-press version dialog to the title.
        bindVersionInfo(titleView);

        waresNameView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_wares_name_aipay"));
        priceView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_price_aipay"));
        noticeLayout = (LinearLayout) root.findViewById(ResourceHelper
        		.getId(this,"ll_notice_aipay"));
        noticeView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_notice_aipay"));
        noticeView.setOnClickListener(this);
        orderIdView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_wares_order_id_aipay"));
        submitButton = (TextView) root
                .findViewById(ResourceHelper.getId(this,"tv_bottom_submit_btn"));
        submitButton.setVisibility(View.VISIBLE);
        payListLayout = (LinearLayout) root.findViewById(ResourceHelper.getId(this,"ll_pay_list"));
        qqView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_pay_hub_qq"));
        qqView.setText(PayConfigHelper.getInstance().getQQ());
        TextView serviceCenterView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_pay_hub_service_center"));
        serviceCenterView.setOnClickListener(this);
        exchangeButton = (TextView) root.findViewById(ResourceHelper.getId(this,"btn_exchange"));
        exchangeButton.setOnClickListener(this);

        voucherLayout = (LinearLayout) root.findViewById(ResourceHelper.getId(this,"ll_voucher"));
        voucherLayout.setOnClickListener(this);

        voucherBottomLine = root.findViewById(ResourceHelper.getId(this,"ipay_voucher_bottom_line"));
        line1Layout = (LinearLayout) root.findViewById(ResourceHelper.getId(this,"ll_line_1"));
        preferentialAmountView = (TextView) root.findViewById(ResourceHelper.getId(this,
                "tv_preferential_amount"));
        cashCouponNameView = (TextView) root.findViewById(ResourceHelper.getId(this,
                "tv_cash_coupon_name"));
        cashBlockView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_cash_block"));
        hasVoucherView = (TextView) root.findViewById(ResourceHelper.getId(this,"tv_pay_has_vouch"));

        activityLayout = (RelativeLayout) root.findViewById(ResourceHelper.getId(this,
                "rl_proferential_activity"));
        activityLayout.setOnClickListener(this);
        activityDotView = (ImageView) root.findViewById(ResourceHelper.getId(this,"img_circle_dot"));
        titleDotView = (ImageView) root.findViewById(ResourceHelper.getId(this,"title_img_circle_dot"));
        payTypeDivider = root.findViewById(ResourceHelper.getId(this,"view_paytypelist_divider"));

        adLayout = (RelativeLayout) root.findViewById(ResourceHelper.getId(this,"ad_layout"));
        // The ad banner starts hidden and is only made visible after an image finishes loading in
        // loadAdImage.
        adLayout.setVisibility(View.GONE);
        adLayout.setOnClickListener(this);
        adImageView = (ImageView) root.findViewById(ResourceHelper.getId(this,"adImageView"));
        adImageView.setOnClickListener(this);
        adCloseView = (ImageView) root.findViewById(ResourceHelper.getId(this,"adImageView_close"));
        adCloseView.setOnClickListener(this);
    }

    /**
     * Reads every value from CashierPricing, so calling it again after the singleton changes
     * refreshes the whole screen; it runs on each onResume.
     */
    private void bindPricingInfo() {
        String waresName = CashierPricing.getInstance().getGName();
        // Names longer than 12 characters are cut to their first 12 followed by "...", so a
        // 15-character name shows 12 characters plus the ellipsis.
        if (!TextUtils.isEmpty(waresName) && waresName.length() > 12) {
            waresName = waresName.substring(0, 12) + "...";
        }
        // The portrait layout gets a trailing "-" after the name, even when the name is empty.
        if (isVertical) {
            waresName += "-";
        }
        waresNameView.setText(waresName);

        price = CashierPricing.getInstance().getPrice();
        // Converts hundredths to a two-decimal string, e.g. 1999 becomes "19.99"; dividing by 100
        // never gives more than two decimals, so setScale(2) needs no rounding mode.
        String priceString = new BigDecimal(price).divide(new BigDecimal(100)).setScale(2).toString();
        String[] array = priceString.split("\\.");
        // Splits on the decimal point so the fraction is rendered smaller, e.g.
        // "19.<small>99</small>"; setScale(2) ensures the second part exists.
        priceView.setText(Html.fromHtml(array[0] + ".<small>" + array[1] + "</small>"));
        orderIdView.setText(CashierPricing.getInstance().getTID());
        titleView.setText(PayConfigHelper.getInstance().getPayhubTitle());
        if (!TextUtils.isEmpty(CashierPricing.getInstance().getNotifyTitle())) {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeView.setText(CashierPricing.getInstance().getNotifyTitle());
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        // The order matters for line1Layout: updatePayTypes sets it from the pay types, then
        // updateMarketVoucher may override it depending on the voucher.
        updatePayTypes();
        updateActivityEntry();
        updateMarketVoucher();
        loadAdImage();
    }

    /**
     * Rebuilds the pay-type list from scratch each time: the field list is cleared and refilled, a
     * new PayTypeListView is created, and the container's old views are removed before the new one
     * is added, so repeated reloads do not stack lists.
     */
    private void updatePayTypes() {
        payTypes.clear();
        List<PayTypesSchema> filterTypes = CashierPricing.getInstance().getFilterPayType();
        // With no filtered pay types the divider and first line are hidden, while an empty
        // PayTypeListView is still added below.
        if (filterTypes == null || filterTypes.size() == 0) {
            payTypeDivider.setVisibility(View.GONE);
            line1Layout.setVisibility(View.GONE);
        } else {
            payTypeDivider.setVisibility(View.VISIBLE);
            line1Layout.setVisibility(View.VISIBLE);
        }
        if (filterTypes != null) {
            for (PayTypesSchema s : filterTypes) {
                payTypes.add(s);
            }
        }
        payTypeListView = new PayTypeListView(this, payTypes, submitButton,isVertical);
        payListLayout.removeAllViews();
        payListLayout.addView(payTypeListView.initLayout(position));
    }

    /**
     * Loads the banner through ImageLoader and only shows adLayout once loading succeeds; a failed
     * load leaves the banner hidden.
     */
    private void loadAdImage(){
        String url = CashierPricing.getInstance().getAdImageUrl();
        boolean isAdDownload = SdkConfig.getInstance().isAdEnabled();
        // After the user clicks or closes the ad, the flag is turned off in SdkConfig.
        // Later refreshes then return here without loading again.
        if(!isAdDownload || TextUtils.isEmpty(url)){
            return;
        }

        ImageLoader.getInstance().loadImage(adImageView, url, new ImageLoadListener() {
            @Override
            public void onLoadFailed(ImageView imageView, String forUri, ImageLoadError cause) {

            }

            @Override
            public void onLoadComplete(final Bitmap loadedImage, final ImageView imageView, String imageUri) {
                // The image callback is moved onto the UI thread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("","图片下载成功");
                        imageView.setImageBitmap(scaleAdBitmap(loadedImage));
                        adLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Scales the ad to three quarters of the shorter screen side, e.g. on a 1080x1920 screen the
     * target width is 1080 * 3 / 4 = 810.
     */
    private Bitmap scaleAdBitmap(Bitmap bmp){
        int[] wh = ScreenUtils.getScreenSize(this);
        int shorterWidth = Math.min(wh[0], wh[1]);
        int expectedWidth = shorterWidth * 3 / 4 ;
        return  BitmapUtil.scale(bmp, expectedWidth, 0);
    }

    /**
     * With a market voucher present the voucher row and its line are shown; without one the row,
     * its bottom line and line1Layout are all hidden.
     */
    private void updateMarketVoucher() {
        MarketPaytypeSchema markListSchema = CashierPricing.getInstance().getMarketSchema();
        if (markListSchema != null) {
            voucherLayout.setVisibility(View.VISIBLE);
            voucherBottomLine.setVisibility(View.VISIBLE);

            // line1Layout is only forced visible here when pay types exist; otherwise it keeps the
            // state updatePayTypes gave it.
            if (CashierPricing.getInstance().getFilterPayType() != null
                    && CashierPricing.getInstance().getFilterPayType().size() > 0) {
                line1Layout.setVisibility(View.VISIBLE);
            }
            String cashBlock = CashierPricing.getInstance().getCashBlock();
            String name = markListSchema.name;
            long money = markListSchema.money;
            cashCouponNameView.setText(name);
            // Exactly one of the three right-hand views is shown: the discount amount when money
            // is nonzero, else the cash-block text when present, else the has-voucher hint.
            if (money != 0) {
                // The shown discount is capped at the order price, e.g. price 500 and money 800
                // show "-￥5.00", while money 300 shows "-￥3.00".
                if (money > price) {
                    preferentialAmountView.setText("-￥"
                            + new BigDecimal(price).divide(new BigDecimal(100)).setScale(2).toString());
                } else {
                    preferentialAmountView.setText("-￥"
                            + new BigDecimal(money).divide(new BigDecimal(100)).setScale(2).toString());
                }
                hasVoucherView.setVisibility(View.GONE);
                cashBlockView.setVisibility(View.GONE);
                preferentialAmountView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(cashBlock)) {
                    preferentialAmountView.setVisibility(View.GONE);
                    hasVoucherView.setVisibility(View.GONE);
                    cashBlockView.setVisibility(View.VISIBLE);
                    cashBlockView.setText(cashBlock);
                } else {
                    hasVoucherView.setVisibility(View.VISIBLE);
                    cashBlockView.setVisibility(View.GONE);
                    preferentialAmountView.setVisibility(View.GONE);
                }
            }
        } else {
            voucherLayout.setVisibility(View.GONE);
            line1Layout.setVisibility(View.GONE);
            voucherBottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * The title dot is only changed when an extra schema exists, so without one it keeps its
     * earlier state; the activity row is shown only when that schema carries an activity, with its
     * dot hidden once the activity is marked read.
     */
    private void updateActivityEntry() {
        ExSchema ex_schema = CashierPricing.getInstance().getEx_schema();
        ActivitySchema mActivitySchema = ex_schema != null ? ex_schema.getActivitySchema()
                : null;
        if (ex_schema != null) {
            if (ex_schema.getHasNewMessage()) {
                titleDotView.setVisibility(View.VISIBLE);
            } else {
                titleDotView.setVisibility(View.GONE);
            }
        }

        if (mActivitySchema != null) {
            activityLayout.setVisibility(View.VISIBLE);
            if (mActivitySchema.getIsRead()) {
                activityDotView.setVisibility(View.GONE);
            } else {
                activityDotView.setVisibility(View.VISIBLE);
            }
        } else {
            activityLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Every branch compares against ids looked up by name through ResourceHelper.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceHelper.getId(this,"activity_title_bar_left")) {
            confirmCancelPayment();
        } else if (viewId == ResourceHelper.getId(this,"activity_title_bar_right")) {
            // Clears the new-message flag on the shared schema before leaving, so the title dot
            // stays hidden when onResume rebuilds the screen.
            if (CashierPricing.getInstance().getEx_schema() != null) {
                CashierPricing.getInstance().getEx_schema().setNewMessage(0);
            }
            titleDotView.setVisibility(View.GONE);
            openPersonCenter();
            PayStatistics.logEvent("cashier_click_personalcenter");
        } else if (viewId == ResourceHelper.getId(this,"tv_pay_hub_service_center")) {
            PayStatistics.logEvent("cashier_click_ipayhelp");
            openWebPage(PayConfigHelper.getInstance().getHelpUrl(), "");
        } else if (viewId == ResourceHelper.getId(this,"tv_notice_aipay")) {// 点击公告
            if(!TextUtils.isEmpty(CashierPricing.getInstance().getNotifyUrl())){
                openWebPage(CashierPricing.getInstance().getNotifyUrl(), "");
            }
            PayStatistics.logEvent("cashier_click_message");
        } else if (viewId == ResourceHelper.getId(this,"ll_voucher")) {
            Intent intent = new Intent();
            intent.setClass(this, CashCouponActivity.class);
            // Request code 1 marks the coupon screen and 0 the person center; whatever they change
            // in CashierPricing is shown by the reload in onResume.
            startActivityForResult(intent, 1);
            PayStatistics.logEvent("cashier_click_voucher");
        } else if (viewId == ResourceHelper.getId(this,"adImageView")) {// 广告页面
            String clickUrl = CashierPricing.getInstance().getAdSkipUrl();
            Logger.debug(TAG,"点击广告url:" + clickUrl);
            // The URL is only opened and the banner turned off when the skip URL is non-null; the
            // click event is logged in both cases.
            if (clickUrl != null) {
                openWebPage(clickUrl, "");
                // Turning the flag off in SdkConfig makes loadAdImage return early on later
                // reloads, so the banner does not come back.
                SdkConfig.getInstance().setAdEnabled(false);
                adLayout.setVisibility(View.GONE);
            }
            PayStatistics.logEvent("ad_click_picture", null);
        } else if (viewId == ResourceHelper.getId(this,"adImageView_close")) {
            adLayout.setVisibility(View.GONE);
            SdkConfig.getInstance().setAdEnabled(false);
        } else if (viewId == ResourceHelper.getId(this,"rl_proferential_activity")) {
            // Marking the activity read here keeps its dot hidden when updateActivityEntry runs
            // again on resume.
            CashierPricing.getInstance().getEx_schema().getActivitySchema().read = 1;
            activityDotView.setVisibility(View.GONE);
            openWebPage(CashierPricing.getInstance().getProfesionalUrl(), "");
            PayStatistics.logEvent("cashier_click_activity", null);
        } else if (viewId == ResourceHelper.getId(this,"btn_exchange")) {
            PayStatistics.logEvent("cashier_click_exchange");
            // A fresh coupon view and dialog replace any earlier ones; the dialog cannot be
            // cancelled by touch or back, and the view receives the dialog so it can handle it
            // itself.
            couponView = new IpayCouponView(this);
            couponDialog = new IpayCouponDialog
                    .Builder(this)
                    .setCancelable(false)
                    .setContentView(couponView.getView())
                    .show();
            couponView.setDialog(couponDialog);
        }
    }

    private void openPersonCenter() {
        Intent intent = new Intent();
        intent.setClass(this, PersonCenterActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Called from onResume, so the whole screen is rebuilt on every return to this activity.
     */
    @Override
    protected void reload() {// 更新界面上的价格数据
        bindPricingInfo();
    }

    /**
     * Builds the version text once and shows it in a dialog on long-press of the title; the
     * data-collection line is added only when PayLog has a header.
     */
    private void bindVersionInfo(View view) {
        final StringBuilder builder = new StringBuilder();
        builder.append("当前支付版本号: ").append(ABSHeader.Version_SDK);

        if (PayLog.sHeader != null) {
            builder.append("\n");
            builder.append("数据采集版本号: ").append(PayLog.sHeader.statistic_version);
        }

        final String versionInfo = builder.toString();
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new IpayCommonDialog.Builder(PayHubActivity.this)
                        .setMessageCenter(true).setMessage(versionInfo)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Back is routed to the same confirmation as the title bar back button, so leaving always asks
     * first.
     */
    @Override
    public void onBackPressed() {
        confirmCancelPayment();
    }

    private void confirmCancelPayment() {
        new IpayCommonDialog.Builder(PayHubActivity.this)
                .setMessageCenter(true).setMessage("确认放弃购买商品？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PayStatistics.logEvent("cashier_cancel");
                        // Only the positive choice ends the cashier, through finishAndCallBack
                        // with status 2 and a cancel message; the negative choice just closes the
                        // dialog.
                        finishAndCallBack(2, "", "取消支付");
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel();
        if(couponView!=null){
            couponView.onDestroy();
        }
        couponView = null;
        if(couponDialog != null){
            couponDialog.dismiss();
        }
    }

}
