/*
 * Shows the personal center: the member name from CashierPricing, a balance refreshed on every
 * resume, a recharge button and groups of notice items fetched from the server. onCreate binds
 * views and starts one request through HttpReqTask; OpListCallback shows a loading dialog while it
 * runs, then on success turns each returned group into a NoticeListView, filtering out items whose
 * URL scheme is not accepted and adding dividers between groups.
 */
package com.samsung.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.utils.Logger;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.activity.ActivityManager;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.PersonCenterOpReq;
import com.samsung.interfaces.network.protocol.response.PersonCenterOpResponse;
import com.samsung.interfaces.network.protocol.schemas.OpGroupSchema;
import com.samsung.interfaces.network.protocol.schemas.OpListSchema;
import com.samsung.sdk.main.SdkMainPayHub;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.view.NoticeListView;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.utils.PayStatistics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonCenterActivity extends PayBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView, rightView, phoneView, rechargeButton, balanceView;
    private LinearLayout noticeContainer;
    private LayoutInflater inflater;
    private List<OpListSchema> opList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restoring from a saved state whose isCreated flag is true, the activity finishes at
        // once, so neither views nor the notice request are set up.
        if(savedInstanceState != null){
            boolean isCreated = savedInstanceState.getBoolean("isCreated");
            if(isCreated){
                Logger.debug("","PersonCenterActivity=======内存异常==========");
                finish();
                return;
            }
        }
        ActivityManager.getInstance().addActivity(this);
        setContentView(ResourceHelper.getLayoutId(this,"ipay_layout_person_center"));
        initViews();
        // The request is made once per creation, not on resume, so returning from recharge does
        // not reload the notices.
        loadOpList();
    }

    private void initViews() {
        titleView = (TextView) findViewById(ResourceHelper.getId(this,"activity_title_bar_middle"));
        rightView = (TextView) findViewById(ResourceHelper.getId(this,"activity_title_bar_right"));
        backButton = (ImageView) findViewById(ResourceHelper.getId(this,"activity_title_bar_left"));
        backButton.setOnClickListener(this);
        titleView.setText("个人中心");
        rightView.setVisibility(View.GONE);
        rechargeButton = (TextView) findViewById(ResourceHelper.getId(this,"tv_person_center_recharge"));
        rechargeButton.setOnClickListener(this);

        balanceView = (TextView) findViewById(ResourceHelper.getId(this,"tv_person_balance"));
        phoneView = (TextView) findViewById(ResourceHelper.getId(this,"tv_person_center_phone_num"));
        noticeContainer = (LinearLayout) findViewById(ResourceHelper.getId(this,"ipay_notice_item_parent"));
        phoneView.setText(CashierPricing.getInstance().getNName());
    }

    private void loadOpList() {// 加载公告消息等item数据
        Logger.debug("PersonCenterActivity", "开始加载公告消息等item数据");
        PersonCenterOpReq reqRequestParams = new PersonCenterOpReq();
        HttpReqTask.getInstance().getPersonCenterOp(reqRequestParams,
                new OpListCallback());
    }

    /**
     * Shows the balance in hundredths as a two-decimal amount twice, once with the virtual
     * currency unit and once in yuan, e.g. 12345 gives "123.45" followed by the unit and
     * "(123.45元)".
     */
    private void updateBalance() {
        String balance = new BigDecimal(CashierPricing.getInstance()
                .getBalance()).divide(new BigDecimal(100)).setScale(2)
                .toString();
        if (!TextUtils.isEmpty(balance)) {
            balanceView.setText(balance
                    + PayConfigHelper.getInstance().getVcUnit() + " ("
                    + balance + "元)");
        }
    }

    @Override
    protected void reload() {

    }

    /**
     * Running updateBalance here refreshes the amount after returning from the recharge flow
     * started in onClick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBalance();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceHelper.getId(this,"activity_title_bar_left")) {
            onBackPressed();
        } else if (viewId == ResourceHelper.getId(this,"tv_person_center_recharge")) {
            SdkMainPayHub.getInstance().gotoCharge(this);
            PayStatistics.logEvent("personalcenter_click_recharge");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 展示公告列表
     */
    private void showOpGroups(OpGroupSchema[] opGroups) {
        // Each group becomes one NoticeListView appended to the container, with a divider only
        // between groups, so three groups add two dividers.
        if (opGroups == null || opGroups.length <= 0)
            return;

        for (int i = 0; i < opGroups.length; i++) {
            List<OpListSchema> validOpLists = filterValidOps(opGroups[i].getOpList());
            NoticeListView noticeItems = new NoticeListView(this,
                    validOpLists);
            View noticeItemsView = noticeItems.initLayout();
            noticeContainer.addView(noticeItemsView);
            if (i != (opGroups.length - 1)) {// 非最后一个分组则需要加分割下
                noticeContainer.addView(createDivider());
            }
        }
    }

    /**
     * 过滤、筛选出有效的opitem列表
     */
    private List<OpListSchema> filterValidOps(OpListSchema[] avilableOp) {
        if (avilableOp == null || avilableOp.length == 0) {
           return null;
        }
        opList = new ArrayList<OpListSchema>();
        for (int i = 0; i < avilableOp.length; i++) {
            OpListSchema opitem = avilableOp[i];
            if (opitem.getUrl().startsWith("http://")
                    || opitem.getUrl().startsWith("https://")
                    || opitem.getUrl().startsWith("dialog://")) {
                opList.add(opitem);
            }
        }
       return opList;
    }

    private View createDivider() {
        // The inflater is created on first use and reused for later dividers.
        if(inflater==null){
            inflater = LayoutInflater.from(this);
        }
        return inflater.inflate(ResourceHelper.getLayoutId(this,"ipay_per_center_divider"), null);
    }

    /**
     * Receives the notice request result; every finishing path dismisses the loading dialog opened
     * in onPreExecute.
     */
    private class OpListCallback implements RequestCallback {

        @Override
        public void onPreExecute() {
            IPayLoadingDialog.showDialog(PersonCenterActivity.this,
                    ResourceHelper.getString(PersonCenterActivity.this,"ipay_loading"));
        }

        @Override
        public void onPostExecute(JSONObject responseJson) {
            Logger.info("PersonCenterActivity", "---this is OpListListener finish---");
            IPayLoadingDialog.dismissDialog();
            PersonCenterOpResponse  opResponse = PersonCenterOpResponse.decodeJson(
                    PersonCenterOpResponse.class, responseJson);

            // Groups are shown only when the response decodes and its header RetCode is 0; any
            // other result is only logged and the container stays empty.
            if (opResponse != null
                    && opResponse.getmHeader().RetCode == 0) {
                Logger.info("PersonCenterActivity", "PersonCenterOpList成功" + responseJson.toString());
                showOpGroups(opResponse.getOps());
            } else {
                Logger.info("PersonCenterActivity","PersonCenterOpList失败" + responseJson.toString());
            }
        }

        @Override
        public void onError(JSONObject responseJson) {
            IPayLoadingDialog.dismissDialog();
            Logger.info("PersonCenterActivity",
                    "PersonCenterOpList失败" + responseJson.toString());
        }

    }

}
