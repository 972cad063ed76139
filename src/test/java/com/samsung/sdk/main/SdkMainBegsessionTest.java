/*
 * Robolectric tests of SdkMainBegsession.startPay. Each test starts a payment for one appId with
 * the fixed ORDER, then either checks which cashier activity starts and what it shows, or checks
 * the string the pay callback leaves in results. With StandInServer the appId picks the outcome:
 * 3001 opens PayHubActivity, 3002 IAppPayHubActivity, 3003 MiniPayHubActivity, and 3005 asks for
 * consent first. waitForCashier stops at whichever comes first, a started activity or a callback,
 * so a failure path gives null instead of waiting for an activity. The default Locale is saved
 * when the test object is made and restored in tearDown, since one test switches to German
 * formatting.
 */
package com.samsung.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.guide.ui.dialog.protocol.ProtocolDialog;
import com.samsung.standin.StandInServer;
import com.samsung.ui.activity.IAppPayHubActivity;
import com.samsung.ui.activity.MiniPayHubActivity;
import com.samsung.ui.activity.PayHubActivity;
import com.samsung.ui.resource.ResourceHelper;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkMainBegsessionTest {
    /**
     * Price 1234 is shown as 12.34, and PayHubActivity shows GName with a trailing dash.
     */
    private static final String ORDER = "{\"GName\":\"Gold pack\",\"Price\":1234}";
    private StandInServer server;
    private Activity game;
    private final List<String> results = new ArrayList<>();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        if (server != null) {
            server.stop();
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Intent waitForCashier() throws Exception {
        // Waits about 10 seconds at most; getNextStartedActivity is null when only a result came,
        // which the failure tests check with assertEquals(null, ...).
        waitFor(() -> !results.isEmpty() || shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    /** Starts a payment as a game does and waits for the cashier intent (null if a result came). */
    private Intent startPay(String appId) throws Exception {
        // The callback keeps code and info joined by a bar and drops sign.
        SdkMainBegsession.getInstance().startPay(game, appId, "cid", ORDER,
                (code, sign, info) -> results.add(code + "|" + info));
        return waitForCashier();
    }

    private String text(Activity a, String id) {
        // The view is looked up by its resource name through ResourceHelper.
        return ((TextView) a.findViewById(ResourceHelper.getId(a, id))).getText().toString();
    }

    @Test
    public void beginSessionOpensTheCashierWithTheOrderAndTheServersPayTypes() throws Exception {
        server = new StandInServer(0).useForSdk();
        Intent intent = startPay("3001");
        assertEquals(PayHubActivity.class.getName(), intent.getComponent().getClassName());
        PayHubActivity hub = Robolectric.buildActivity(PayHubActivity.class, intent).setup().get();
        assertEquals("Gold pack-", text(hub, "tv_wares_name_aipay"));
        assertEquals("12.34", text(hub, "tv_price_aipay"));
        ViewGroup list = hub.findViewById(ResourceHelper.getId(hub, "ll_pay_list"));
        // The pay-type ListView is the first child of the first child of ll_pay_list, and it is
        // expected to have 6 rows.
        ListView types = (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(6, types.getAdapter().getCount());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aBlockedBalanceRowWithoutAReasonIgnoresTheTap() throws Exception {
        // One-element arrays let the anonymous server pass the row index and the chosen PayType
        // back to the test thread.
        final int[] balanceRow = {-1};
        final int[] paidWith = {0};
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                JSONObject reply = super.answer(path, request);
                if (path.equals("/v4.1/trans/mpricing")) {
                    JSONArray types = reply.getJSONObject("Body").getJSONArray("PayTypes");
                    for (int i = 0; i < types.length(); i++) {
                        // The pay type with ID 5 gets a Block message, and its row index is kept
                        // so the test can tap it.
                        if (types.getJSONObject(i).getInt("ID") == 5) {
                            types.getJSONObject(i).put("Block", "余额不足");
                            balanceRow[0] = i;
                        }
                    }
                } else if (path.equals("/v4.1/trans/mpay")) {
                    paidWith[0] = request.getJSONObject("Body").getInt("PayType");
                }
                return reply;
            }
        }.useForSdk();
        PayHubActivity hub = Robolectric.buildActivity(PayHubActivity.class, startPay("3001")).setup().get();
        ViewGroup list = hub.findViewById(ResourceHelper.getId(hub, "ll_pay_list"));
        ListView types = (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // A tap on a blocked row that has no reason to show must leave the selection unchanged.
        types.performItemClick(null, balanceRow[0], balanceRow[0]);
        // the first row stays chosen
        hub.findViewById(ResourceHelper.getId(hub, "tv_bottom_submit_btn")).performClick();
        waitFor(() -> paidWith[0] != 0);
        // 401 is the PayType the request carries for the first row, so the first row stayed
        // chosen.
        assertEquals(401, paidWith[0]);
    }

    @Test
    public void privacyConsentIsAskedUntilAgreedAndAgreeingOpensTheCashier() throws Exception {
        server = new StandInServer(0).useForSdk();
        // For 3005 the SDK first shows the ProtocolDialog fragment, found below by its TAG.
        SdkMainBegsession.getInstance().startPay(game, "3005", "cid", ORDER, (code, sign, info) -> results.add(code + ""));
        waitFor(() -> game.getFragmentManager().findFragmentByTag(ProtocolDialog.TAG) != null);
        Fragment consent = game.getFragmentManager().findFragmentByTag(ProtocolDialog.TAG);
        consent.getView().findViewById(ResourceHelper.getId(game, "tv_protocol_confirm")).performClick();
        assertEquals(PayHubActivity.class.getName(), waitForCashier().getComponent().getClassName());
        // A second payment for 3005 opens the cashier with no dialog, so the consent is
        // remembered.
        assertEquals(PayHubActivity.class.getName(), startPay("3005").getComponent().getClassName());
        assertTrue(results.isEmpty());
    }

    @Test
    public void serverErrorCodeReachesTheGameWithItsMessageOnce() throws Exception {
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                return new JSONObject().put("Code", 5003).put("Msg", "订单已关闭");
            }
        }.useForSdk();
        // No cashier starts; the server's 5003 and its message reach the callback.
        assertEquals(null, startPay("3001"));
        // A later onPayResult must not reach the game a second time, so results keeps a single
        // entry.
        SdkMainBegsession.getInstance().onPayResult(0, "", "again");
        assertEquals("[5003|订单已关闭]", results.toString());
    }

    @Test
    public void failedConnectionReachesTheGame() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No server is started; with no active network the callback gets code -1 and a message
        // ending in (-1).
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(null, startPay("3001"));
        assertEquals("[-1|网络连接失败，请检查网络 (-1)]", results.toString());
    }

    @Test
    public void cancellingTheCashierReachesTheGameWithCode2() throws Exception {
        server = new StandInServer(0).useForSdk();
        PayHubActivity hub = Robolectric.buildActivity(PayHubActivity.class, startPay("3001")).setup().get();
        // Back opens a confirmation, and confirming it gives code 2 and finishes the hub.
        hub.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourceHelper.getId(hub, "tv_dialog_confirm")).performClick();
        assertEquals("[2|取消支付]", results.toString());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void leadFlags1And2OpenTheirScreens() throws Exception {
        server = new StandInServer(0).useForSdk();
        Intent coin = startPay("3002");
        assertEquals(IAppPayHubActivity.class.getName(), coin.getComponent().getClassName());
        // on a device whose decimal separator is a comma
        Locale.setDefault(Locale.GERMANY);
        IAppPayHubActivity coinPay = Robolectric.buildActivity(IAppPayHubActivity.class, coin).setup().get();
        // Both amounts keep a dot even though the German default Locale writes a comma, so these
        // screens do not format with Locale.getDefault().
        assertEquals("12.34元", text(coinPay, "tv_price_aipay"));
        assertEquals("余额：25.00 coins (25.00元)", text(coinPay, "tv_balance"));
        Intent mini = startPay("3003");
        assertEquals(MiniPayHubActivity.class.getName(), mini.getComponent().getClassName());
        MiniPayHubActivity hub = Robolectric.buildActivity(MiniPayHubActivity.class, mini).setup().get();
        assertEquals("12.34", text(hub, "tv_price_aipay"));
    }
}
