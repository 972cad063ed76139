/*
 * Lists the coupons of one promotion in a dialog docked to the bottom in portrait and to the right
 * edge in landscape. newInstance stores an activity id and a '|'-separated info string in the
 * arguments. initData shows the first two parts of that string and requests the coupons for the
 * id. The request callback appends the decoded coupons to the list the adapter shares, then
 * notifies the adapter. The close and confirm views both dismiss through onClick.
 */
package com.samsung.ui.dialog;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.SdkConfig;
import com.samsung.interfaces.bean.PayConfigHelper;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.ActivityCouponReq;
import com.samsung.interfaces.network.protocol.response.ActivityCouponResp;
import com.samsung.interfaces.network.protocol.schemas.CouponActSchema;
import com.samsung.network.RequestCallback;
import com.samsung.sdk.main.SdkMainBegsession;
import com.samsung.ui.adapter.CouponAdapter;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.utils.Logger;
import com.samsung.utils.ScreenUtils;
import com.samsung.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDialog extends BaseDialogFragment implements View.OnClickListener, com.samsung.refreshtoload.OnRefreshListener, com.samsung.refreshtoload.OnLoadMoreListener {

    public static final String TAG = CouponDialog.class.getSimpleName();

    private ImageView closeButton;
    private TextView dateView;
    private TextView countView;
    private ListView listView;
    private TextView confirmButton;
    private TextView emptyView;
    private View footerView;

    private int actId;
    private CouponAdapter adapter;
    /**
     * Shared with the adapter by reference. Responses append to it rather than replace it.
     */
    private List<CouponActSchema> coupons = new ArrayList<CouponActSchema>();

    public static final CouponDialog newInstance(int actId, String actInfo) {
        CouponDialog fragment = new CouponDialog();
        Bundle args = new Bundle();
        args.putInt("ACT_ID", actId);
        args.putString("ACT_INFO", actInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * return layout id
     */
    @Override
    protected Object getLayout() {
        return ResourceHelper.getLayoutId(getActivity(), "ipay_pay_activity_detail_dialog");
    }

    @Override
    protected int getWidth() {
        int w = ScreenUtils.getScreenWidth(getActivity());
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // 60% of the screen width in landscape or sensor landscape, else 90%. For example, a
            // 1920 px landscape screen gives 1152, and a 1080 px portrait screen gives 972.
            w = ((int) (w * 0.6));
        } else {
            w = ((int) (w * 0.9));
        }
        return w;
    }

    @Override
    protected int getHeight() {
        int h = ScreenUtils.getScreenHeight(getActivity());
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // Landscape fills the full height as a side panel. Portrait takes 80% of the screen
            // height, so 2000 px gives 1600.
            h = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            h = (int) (h * 0.8);
        }
        return h;
    }

    @Override
    protected int getGravity() {
        int g = Gravity.BOTTOM;
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // The right edge pairs with the full-height, 60%-wide landscape size above.
            g = Gravity.RIGHT;
        } else {
            g = Gravity.BOTTOM;
        }
        return g;
    }

    @Override
    protected void findViews() {
        closeButton = (ImageView) contentView.findViewById(ResourceHelper.getId(getActivity(), "img_dialog_close"));
        dateView = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_dialog_activity_date"));
        countView = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_dialog_activity_count"));
        listView = (ListView) contentView.findViewById(ResourceHelper.getId(getActivity(), "swipe_target"));
        confirmButton = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_dialog_confirm"));

        // listView is passed as parent only for layout params. attachToRoot is false because
        // addFooterView attaches the view.
        footerView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getLayoutId(getActivity(), "ipay_layout_listview_empty"), listView, false);
        emptyView = (TextView) footerView.findViewById(ResourceHelper.getId(getActivity(), "tv_nomore_empty"));
        // The text is built from the configured name for cash coupons.
        emptyView.setText("没有更多" + PayConfigHelper.getInstance().getCashCoupon()  + "了");
        // Added here, before setAdapter runs in the response callback; before KitKat, a footer
        // could only be added before an adapter was set.
        listView.addFooterView(footerView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            actId = args.getInt("ACT_ID");
            String actInfo = args.getString("ACT_INFO");
            // split takes a regex, so the bar is escaped. For example, "A|B|C" shows A as the date
            // and B as the count, while a string with no bar leaves both views as the layout has
            // them.
            String[] infos = actInfo.split("\\|");
            if (infos != null && infos.length >= 2) {
                dateView.setText(infos[0]);
                countView.setText(infos[1]);
            }
            loadCoupons("");
        } else {
            // Without arguments there is no id to query, so the dialog closes instead of loading.
            Logger.debug(TAG, "show dialog error: actId not found !!");
            dismiss();
        }
    }

    @Override
    protected void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void loadCoupons(String begSession) {
        // The loading dialog is hidden again in both onPostExecute and onError.
        IPayLoadingDialog.showDialog(getActivity(), ResourceHelper.getString(getActivity(), "ipay_loading"));
        HttpReqTask.getInstance().queryActCoupList(new ActivityCouponReq(actId), new RequestCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(JSONObject jsonObject) {
                IPayLoadingDialog.dismissDialog();
                ActivityCouponResp couponResp = ActivityCouponResp.decodeJson(ActivityCouponResp.class, jsonObject);
                // A failed decode or a non-zero RetCode counts as failure, and the list is left
                // unchanged.
                if (couponResp == null || couponResp.getmHeader().RetCode != 0) {
                    if (couponResp != null) {
                        String Msg = couponResp.getmHeader().ErrMsg;
                        int RetCode = couponResp.getmHeader().RetCode;
                        // A decoded failure also goes to SdkMainBegsession with its RetCode and
                        // ErrMsg and an empty second argument.
                        SdkMainBegsession.getInstance().onPayResult(RetCode, "", Msg);
                    }
                    Logger.debug(TAG, "BegSession失败" + jsonObject.toString());
                    return;
                }
                CouponActSchema[] actSchemas = couponResp.getCouponActs();
                // addAll appends, so repeated loads accumulate. A null coupon array leaves the
                // list as it was, but the adapter is still created.
                if (actSchemas != null) coupons.addAll(Arrays.asList(actSchemas));

                // The adapter is built once, on the first success, over the shared list; later
                // responses only notify it.
                if (adapter == null) {
                    adapter = new CouponAdapter(getActivity(), coupons);
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject jsonObject) {
                IPayLoadingDialog.dismissDialog();
                String msg = "";
                try {
                    // getString throws when "Msg" is absent, leaving msg empty so that the
                    // fallback below applies.
                    msg = jsonObject.getString("Msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(msg)) msg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                ToastUtils.show(getActivity(), msg);
                Logger.error(TAG, "BegSession失败" + jsonObject.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every view registered here, the close icon and the confirm button, simply dismisses the
        // dialog.
        dismiss();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }
}
