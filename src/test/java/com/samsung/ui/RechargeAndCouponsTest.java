/*
 * Drives the SDK's recharge, personal-centre and coupon screens under Robolectric against a local
 * StandInServer. Each test starts the server, often with an answer override that edits or replaces
 * replies, before building an activity. It then clicks views found by resource name and asserts on
 * adapters, dialogs and toasts. Replies come back on worker threads, so the tests poll with
 * waitFor, which runs the paused main looper between real sleeps. waitLoaded ties that wait to the
 * latest dialog, the loading dialog a screen shows while a request runs. setUp gives SdkConfig the
 * application context, and tearDown restores the default locale and stops whichever server a test
 * started.
 */
package com.samsung.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.SdkConfig;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.BegSessionRequest;
import com.samsung.interfaces.network.protocol.response.BegSessionResponse;
import com.samsung.network.RequestCallback;
import com.samsung.refreshtoload.SwipeToLoadLayout;
import com.samsung.sdk.main.WebActivity;
import com.samsung.standin.StandInServer;
import com.samsung.ui.activity.CashCouponActivity;
import com.samsung.ui.activity.ChargeActivity;
import com.samsung.ui.activity.PersonCenterActivity;
import com.samsung.ui.dialog.CouponDialog;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.view.IpayCouponView;
import com.samsung.ui.widget.IpayCouponDialog;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCouponResultDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RechargeAndCouponsTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can put it back after the German-locale recharge test.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Stays null in the loading-dialog test, which makes no network calls, so tearDown checks for
     * null before stopping it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // The SDK singleton needs a context before any screen or HttpReqTask call below can run.
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Locale.setDefault changes the whole JVM, so without this the comma decimal separator
        // would carry into whichever test runs next.
        Locale.setDefault(locale);
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper (its clock too) until the replies from the worker threads are in. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus 20 ms real sleep, about 20 seconds in all,
        // before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // idleFor runs queued main-thread tasks and moves the looper clock forward, so posted
            // callbacks and delayed runnables fire; the real sleep then gives worker threads time
            // to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Fails the test if the condition is still false after the last round, instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private static void waitLoaded() throws InterruptedException {
        // The dialog is captured at call time, so this must be called after the screen has shown
        // its loading dialog and before any other dialog appears; the wait ends once that dialog
        // is dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    private static View view(Activity activity, View root, String id) {
        // Looks the id up by resource name through ResourceHelper and then searches under root,
        // which may be a decor view, a dialog window or a list row.
        return root.findViewById(ResourceHelper.getId(activity, id));
    }

    /** Starts the stand-in with every reply's Body missing the given key. */
    private void startServerWithoutBodyKey(String key) throws Exception {
        // The default reply is built first and then trimmed, so the screen sees the server's usual
        // data minus one key.
        server = new StandInServer(0) {
            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                JSONObject reply = super.answer(path, request);
                // This applies to every path, so the key must be one the screen can do without on
                // each request it makes; getJSONObject throws if a reply has no Body.
                reply.getJSONObject("Body").remove(key);
                return reply;
            }
        }.useForSdk();
    }

    @Test
    public void rechargeOfAChosenAmountEndsInSuccess() throws Exception {
        // One-element arrays let the anonymous server subclass write values that the test thread
        // reads afterwards; balanceType stays -1 if no type has the Key vc.
        final int[] balanceType = {-1};
        final long[] charged = {0};
        server = new StandInServer(0) {
            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                JSONObject reply = super.answer(path, request);
                JSONObject body = reply.getJSONObject("Body");
                // In the recharge list reply every type gets RechrRate 3, which makes the screen
                // ask about the fee, and the index of the vc type is kept so the test clicks that
                // row.
                if (path.equals("/v4.1/rechr/ls_union")) {
                    JSONArray types = body.getJSONArray("RechrTypes");
                    for (int i = 0; i < types.length(); i++) {
                        types.getJSONObject(i).put("RechrRate", "3");
                        if ("vc".equals(types.getJSONObject(i).getString("Key"))) {
                            balanceType[0] = i;
                        }
                    }
                } else if (path.equals("/v4.1/rechr/pay")) {
                    // Records the Amount the client sent in the smallest unit, so 50 yuan arrives
                    // as 5000.
                    charged[0] = request.getJSONObject("Body").getLong("Amount");
                    // Marks the order named by the reply's OT as paid before the reply goes out.
                    markPaid(body.getString("OT"));
                }
                return reply;
            }
        }.useForSdk();
        // on a device whose decimal separator is a comma
        Locale.setDefault(Locale.GERMANY);
        // setup runs create, start, resume and visible, so the screen's first request is already
        // under way when it returns.
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitLoaded();
        ((AdapterView<?>) view(activity, root, "ipay_charge_amount_grid_view")).performItemClick(null, 1, 1);
        // Waits for the loading dialog shown after the amount is picked.
        waitLoaded();
        // The pay-type list is the first child of the first child of the container, the same
        // nesting the other charge tests walk.
        ViewGroup types = (ViewGroup) ((ViewGroup) view(activity, root, "ipay_ll_charge_listview")).getChildAt(0);
        ((ListView) types.getChildAt(0)).performItemClick(null, balanceType[0], 0);
        view(activity, root, "next_bt").performClick();
        // 3% of 50 yuan is a fee, so the prompt asks first; continuing charges the full amount.
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView goOn = (TextView) view(activity, prompt.getWindow().getDecorView(), "tv_dialog_confirm");
        // Confirms this is the fee prompt by its confirm button text before going on.
        assertEquals("继续支付", goOn.getText().toString());
        goOn.performClick();
        // Waits for the charge screen to close, which ends the recharge flow.
        waitFor(activity::isFinishing);
        // The full 5000 is charged: the 3% rate does not cut the Amount sent, and under the German
        // locale the amount is still read as 5000 despite the comma separator.
        assertEquals(5000, charged[0]);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRechargeListWithoutAmountsStillTakesAPayType() throws Exception {
        // With Selects gone there are no preset amounts, yet the pay-type list must still accept a
        // choice.
        startServerWithoutBodyKey("Selects");
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitLoaded();
        ViewGroup types = (ViewGroup) ((ViewGroup) view(activity, root, "ipay_ll_charge_listview")).getChildAt(0);
        ((ListView) types.getChildAt(0)).performItemClick(null, 0, 0);
        // Choosing a pay type alone is enough to enable the next button.
        assertTrue(view(activity, root, "next_bt").isEnabled());
    }

    @Test
    public void aRefusedRechargeListClosesTheScreenWithTheServerMessage() throws Exception {
        server = new StandInServer(0) {
            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                // Every path answers Code 5301 with an empty Body, so the screen's first request
                // is refused.
                return new JSONObject().put("Code", 5301).put("Msg", "充值维护中").put("Body", new JSONObject());
            }
        }.useForSdk();
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // The screen closes itself, and its toast carries the server's Msg unchanged.
        waitFor(activity::isFinishing);
        assertEquals("充值维护中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personCenterListsTheServerItemsAndOpensAWebItem() throws Exception {
        // Default replies only; the counts below come from the server's standard person-centre
        // data.
        server = new StandInServer(0).useForSdk();
        PersonCenterActivity activity = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        waitLoaded();
        ViewGroup parent = (ViewGroup) view(activity, activity.getWindow().getDecorView(), "ipay_notice_item_parent");
        // two groups with a divider between them
        assertEquals(3, parent.getChildCount());
        ListView first = (ListView) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
        // The first group's list holds the two items of the default reply.
        assertEquals(2, first.getAdapter().getCount());
        // Clicking its first item should start WebActivity rather than another screen.
        first.performItemClick(null, 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The item's path is joined to server.url(), the base address the SDK was given through
        // useForSdk.
        assertEquals(server.url() + "/page/orders", web.getStringExtra("PARAM_URL"));
    }

    @Test
    public void couponListPagesAndAConfirmedCouponChangesThePayTypes() throws Exception {
        server = new StandInServer(0).useForSdk();
        // Filled by the callback below once the session reply has been decoded.
        final BegSessionResponse[] session = {null};
        // Starts a pricing session for a price of 5000 directly through HttpReqTask, because the
        // coupon screen works from CashierPricing, which must already hold a session.
        HttpReqTask.getInstance().begSession(new BegSessionRequest("{\"GName\":\"Sword\",\"Price\":5000}"),
                new RequestCallback() {
                    public void onPreExecute() {
                    }

                    public void onPostExecute(JSONObject json) {
                        session[0] = BegSessionResponse.decodeJson(BegSessionResponse.class, json);
                    }

                    public void onError(JSONObject json) {
                    }
                });
        // onError leaves the slot null, so a refused session fails here once the wait runs out.
        waitFor(() -> session[0] != null);
        // CashierPricing keeps this session; its filtered pay types are read at the end of the
        // test.
        CashierPricing.getInstance().notifyPricingResponse(session[0]);

        CashCouponActivity activity = Robolectric.buildActivity(CashCouponActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitLoaded();
        ListView list = (ListView) view(activity, root, "swipe_target");
        // The first page holds three coupons.
        assertEquals(3, list.getAdapter().getCount());
        // what the list asks for when scrolled to its end
        SwipeToLoadLayout layout = (SwipeToLoadLayout) view(activity, root, "layout_pullrefresh");
        // The next page adds one coupon, so the count becomes 3 + 1 = 4.
        layout.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // a pull down from the top loads the first page again in place of the list
        long t = SystemClock.uptimeMillis();
        // All three events share time t; the finger goes down at y 10, moves to 60 and lifts at
        // 400, a downward drag of 390 pixels from the top.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 60, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        // The refreshed first page replaces the list, so the count falls back to 3 instead of
        // growing.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // the second coupon takes 5 yuan off
        list.getAdapter().getView(1, null, list).performClick();
        // Confirming the choice closes the screen once it is done.
        view(activity, root, "tv_cash_coupon_ok").performClick();
        waitFor(activity::isFinishing);
        // 5000 less the 5-yuan (500) coupon gives 4500 on the first filtered pay type.
        assertEquals(4500, CashierPricing.getInstance().getFilterPayType().get(0).Price);
    }

    @Test
    public void aCouponSelectedOnALaterPageStaysOnItsRow() throws Exception {
        server = new StandInServer(0) {
            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                JSONObject reply = super.answer(path, request);
                // A request without LastId, the first page, matches neither branch below.
                String last = request.getJSONObject("Body").optString("LastId");
                if (last.equals("13")) {
                    // the second page holds the coupon the server reports as selected, and more follow
                    reply.getJSONObject("Body").put("More", true).getJSONArray("CashCouponSchemas")
                            .getJSONObject(0).put("status", 2);
                } else if (last.equals("14")) {
                    // the third page carries no coupon array
                    reply.getJSONObject("Body").remove("CashCouponSchemas");
                }
                return reply;
            }
        }.useForSdk();
        CashCouponActivity activity = Robolectric.buildActivity(CashCouponActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitLoaded();
        ListView list = (ListView) view(activity, root, "swipe_target");
        SwipeToLoadLayout layout = (SwipeToLoadLayout) view(activity, root, "layout_pullrefresh");
        // Loads the second page, whose single coupon becomes row 3.
        layout.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 3 arrives checked because the server gave it status 2, and row 0 does not.
        assertTrue(checked(activity, list, 3));
        assertFalse(checked(activity, list, 0));
        // the player picks the first coupon instead, then the list loads the next page
        list.getAdapter().getView(0, null, list).performClick();
        layout.setLoadingMore(true);
        // Asserting the load has started keeps the next wait from passing before the request is
        // even made.
        assertTrue(layout.isLoadingMore());
        waitFor(() -> !layout.isLoadingMore());
        // The third page has no coupon array, so nothing is added and the count stays at 4.
        assertEquals(4, list.getAdapter().getCount());
        // Loading a later page must not bring back the server's status-2 selection over the
        // player's pick.
        assertTrue(checked(activity, list, 0));
        assertFalse(checked(activity, list, 3));
    }

    private static boolean checked(Activity activity, ListView list, int position) {
        // Builds a new row with no convert view and reads its check box, so the answer comes from
        // the adapter's data and not from an old view.
        return ((CheckBox) view(activity, list.getAdapter().getView(position, null, list), "cbx_cash_coupon")).isChecked();
    }

    @Test
    public void aRecycledCouponRowShowsOnlyItsOwnCoupon() throws Exception {
        server = new StandInServer(0) {
            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                JSONObject reply = super.answer(path, request);
                // Only the coupon list is changed; every other path gets its default reply.
                if (path.equals("/v4.1/coup/lsnew")) {
                    JSONArray page = reply.getJSONObject("Body").getJSONArray("CashCouponSchemas");
                    // Coupon 1 loses its expiry and source texts, so a row reused from coupon 0
                    // must clear them rather than keep coupon 0's values.
                    JSONObject desc = page.getJSONObject(1).getJSONObject("descSchema");
                    desc.remove("cash_coupon_expired");
                    desc.remove("cash_coupon_source");
                    // a coupon for some apps only, with no description
                    page.getJSONObject(2).put("limit", 2).remove("descSchema");
                }
                return reply;
            }
        }.useForSdk();
        CashCouponActivity activity = Robolectric.buildActivity(CashCouponActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitLoaded();
        ListView list = (ListView) view(activity, root, "swipe_target");
        // A fresh row for coupon 0 shows its expiry.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2027-12-31", ((TextView) view(activity, row, "tv_cash_coupon_expairet")).getText().toString());
        // Reuses row 0's view for position 1, so the fields coupon 1 lacks must come out empty,
        // not as coupon 0's text.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) view(activity, row, "tv_cash_coupon_expairet")).getText().toString());
        assertEquals("", ((TextView) view(activity, row, "tv_cash_coupon_resource")).getText().toString());
        // The amount is still filled in for coupon 1.
        assertEquals("5 yuan", ((TextView) view(activity, row, "tv_cash_coupon_amount")).getText().toString());
        // Position 2 is drawn into another fresh coupon 0 row; with no descSchema at all, its
        // expiry must be empty too.
        row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals("", ((TextView) view(activity, row, "tv_cash_coupon_expairet")).getText().toString());
        // its apps are asked for and shown
        view(activity, list.getAdapter().getView(2, null, list), "tv_to_show_app").performClick();
        waitLoaded();
        row = list.getAdapter().getView(2, null, list);
        // A new row for position 2 now shows the text fetched for that coupon.
        assertEquals("Orders from 100 yuan", ((TextView) view(activity, row, "tv_show_app_all")).getText().toString());
    }

    @Test
    public void aSecondLoadingDialogTakesThePlaceOfTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IPayLoadingDialog.showDialog(activity, "loading the list");
        Dialog first = ShadowDialog.getLatestDialog();
        // The second call replaces the first dialog, so the single dismissDialog below has to
        // leave neither of them showing.
        IPayLoadingDialog.showDialog(activity, "loading the prices");
        IPayLoadingDialog.dismissDialog();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void couponCodeIsAskedForThenRedeemed() throws Exception {
        server = new StandInServer(0).useForSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IpayCouponView couponView = new IpayCouponView(activity);
        // The coupon view is given the dialog it sits in, which a builder shows with the view as
        // its content.
        couponView.setDialog(new IpayCouponDialog.Builder(activity).setContentView(couponView.getView()).show());
        View sure = view(activity, couponView.getView(), "dialog_sure");
        // With the code field empty, pressing confirm only shows the prompt toast.
        sure.performClick();
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
        ((EditText) view(activity, couponView.getView(), "dialog_coupon_input_et")).setText("gift2027");
        // With a code entered, the same button sends it to the server.
        sure.performClick();
        // The result appears in a new IpayCouponResultDialog, so the wait checks the type of the
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IpayCouponResultDialog);
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("恭喜您!", ((TextView) view(activity, result, "dialog_convert_coupon_status_title")).getText().toString());
        // The tip comes from the Desc of the redeem reply, as the next test shows by removing it.
        assertEquals("Redeemed: a 3 yuan cash coupon",
                ((TextView) view(activity, result, "dialog_convert_coupon_status_tip")).getText().toString());
    }

    @Test
    public void aRedeemedCodeWithoutADescriptionShowsTheResult() throws Exception {
        // Desc is removed from every reply, so the redeem reply has no description.
        startServerWithoutBodyKey("Desc");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IpayCouponView couponView = new IpayCouponView(activity);
        couponView.setDialog(new IpayCouponDialog.Builder(activity).setContentView(couponView.getView()).show());
        ((EditText) view(activity, couponView.getView(), "dialog_coupon_input_et")).setText("gift2027");
        view(activity, couponView.getView(), "dialog_sure").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IpayCouponResultDialog);
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("恭喜您!", ((TextView) view(activity, result, "dialog_convert_coupon_status_title")).getText().toString());
        // The title is still shown, and the tip is left empty.
        assertEquals("", ((TextView) view(activity, result, "dialog_convert_coupon_status_tip")).getText().toString());
    }

    @Test
    public void aRefusedCouponCodeAsksForTheCaptcha() throws Exception {
        server = new StandInServer(0).useForSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IpayCouponView couponView = new IpayCouponView(activity);
        couponView.setDialog(new IpayCouponDialog.Builder(activity).setContentView(couponView.getView()).show());
        ((EditText) view(activity, couponView.getView(), "dialog_coupon_input_et")).setText("NOSUCHKEY");
        View sure = view(activity, couponView.getView(), "dialog_sure");
        sure.performClick();
        View captcha = view(activity, couponView.getView(), "dialog_coupon_verify_code_view");
        // Polls until the captcha view and its area are both visible.
        waitFor(() -> captcha.getVisibility() == View.VISIBLE
                && view(activity, couponView.getView(), "dialog_coupon_verify_code_area").getVisibility() == View.VISIBLE);
        // The server's refusal message is shown as a toast.
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
        // Once the captcha area shows, confirm first asks for a captcha code, with a different
        // toast.
        sure.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activityCouponRowsShowTheirOwnAmounts() throws Exception {
        server = new StandInServer(0) {
            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                JSONObject reply = super.answer(path, request);
                // Only the activity coupon list is replaced; the first coupon has an amount and
                // text, the second has both empty.
                if (path.equals("/v4.1/coup/lsact")) {
                    // the amount in cents and a text in yuan; then a coupon with no amount
                    reply.getJSONObject("Body").put("CouponActs", new JSONArray()
                            .put(new JSONObject().put("Amount", "500").put("AmountStr", "￥5").put("Threshold", "From 30 yuan"))
                            .put(new JSONObject().put("Amount", "").put("AmountStr", "").put("Threshold", "Any order")));
                }
                return reply;
            }
        }.useForSdk();
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        waitLoaded();
        // This link opens the activity's CouponDialog.
        view(activity, activity.getWindow().getDecorView(), "tv_charge_act_detail").performClick();
        // The dialog is added as a fragment under CouponDialog.TAG, so the test polls the fragment
        // manager for it.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(CouponDialog.TAG) != null);
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(CouponDialog.TAG)).getView();
        ListView list = (ListView) view(activity, dialog, "swipe_target");
        // The list has no adapter until its coupon reply is in, so the test waits for one.
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows AmountStr as given, not the cents value 500 converted.
        assertEquals("￥5", ((TextView) view(activity, row, "tv_coupon_amount")).getText().toString());
        // Row 1 reuses row 0's view, and its empty AmountStr must clear the earlier text.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) view(activity, row, "tv_coupon_amount")).getText().toString());
    }

    @Test
    public void activityCouponDialogListsItsCoupons() throws Exception {
        server = new StandInServer(0).useForSdk();
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        waitLoaded();
        view(activity, activity.getWindow().getDecorView(), "tv_charge_act_detail").performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(CouponDialog.TAG) != null);
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(CouponDialog.TAG)).getView();
        // The date range and per-person limit come from the default activity reply.
        assertEquals("2026-12-01至2026-12-31", ((TextView) view(activity, dialog, "tv_dialog_activity_date")).getText().toString());
        assertEquals("每人限1次", ((TextView) view(activity, dialog, "tv_dialog_activity_count")).getText().toString());
        ListView list = (ListView) view(activity, dialog, "swipe_target");
        waitFor(() -> list.getAdapter() != null);
        // one coupon and the "no more" footer
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The coupon row shows the reply's Threshold text.
        assertEquals("From 30 yuan", ((TextView) view(activity, row, "tv_coupon_threshold")).getText().toString());
    }
}
