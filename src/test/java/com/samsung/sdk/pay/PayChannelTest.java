/*
 * Robolectric tests of the pay flow. A game activity starts a payment through SdkMainBegsession,
 * and the intent it launches builds the PayHubActivity cashier. A pay type is picked and
 * submitted, and each next screen (web page, channel result step, balance screen or recharge) is
 * built from the intent the previous one started. A StandInServer subclass records every path,
 * counts result queries on /v4.1/trans/qr, keeps the last order id from /v4.1/trans/mpay, and
 * returns forced replies per path, so tests can mark orders paid or inject error codes. Results
 * reaching the game are kept as [code, sign, msg] arrays. openCashier must run first in each test,
 * since it creates the server that tearDown stops.
 */
package com.samsung.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.protocol.schemas.PayTypesSchema;
import com.samsung.pay.channel.uppay.UpPayHandler;
import com.samsung.pay.channel.uppay.unionpay.UpPayResultActivity;
import com.samsung.sdk.main.SdkMainBegsession;
import com.samsung.sdk.main.WebActivity;
import com.samsung.standin.StandInServer;
import com.samsung.ui.activity.ChargeActivity;
import com.samsung.ui.activity.IAppPayHubActivity;
import com.samsung.ui.activity.PayHubActivity;
import com.samsung.ui.resource.ResourceHelper;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Paying from the cashier through each channel against the stand-in server, and the result query. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {

    /** The stand-in, watched: the last order id, the queries, and replies forced by path. */
    static class Server extends StandInServer {
        /**
         * Set from each /v4.1/trans/mpay answer that super builds; a forced mpay reply skips this,
         * so the earlier id stays.
         */
        volatile String lastOt;
        /**
         * A reply put here replaces super's answer for that path until overwritten by a later put.
         */
        final Map<String, JSONObject> forced = new ConcurrentHashMap<>();
        /**
         * Incremented before the forced check, so forced /v4.1/trans/qr replies are counted too.
         */
        final AtomicInteger queries = new AtomicInteger();
        /**
         * Paths in arrival order, used to check that /v4.1/cards was requested before the order.
         */
        final List<String> paths = new CopyOnWriteArrayList<>();

        Server() throws Exception {
            // Unlike the notice tests, useForSdk is not called here; openCashier calls it right
            // after construction.
            super(0);
        }

        @Override
        protected JSONObject answer(String path, JSONObject request) throws Exception {
            paths.add(path);
            if (path.equals("/v4.1/trans/qr")) {
                queries.incrementAndGet();
            }
            if (forced.containsKey(path)) {
                return forced.get(path);
            }
            JSONObject a = super.answer(path, request);
            if (path.equals("/v4.1/trans/mpay")) {
                lastOt = a.getJSONObject("Body").optString("OT");
            }
            return a;
        }
    }

    private Server server;
    private PayHubActivity cashier;
    private final List<Object[]> results = new ArrayList<>();
    private boolean payPressed;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first value that is neither null nor Boolean.FALSE, so it serves both yes/no
     * conditions and lookups such as a started intent. Each round advances the main looper clock
     * by a second, letting delayed posts such as timed queries run; after 500 rounds it fails.
     */
    private static <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            T t = what.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private void openCashier(long price) throws Exception {
        server = new Server();
        server.useForSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The order JSON carries the item name and price; the callback stores code, sign and msg
        // as one array in results.
        SdkMainBegsession.getInstance().startPay(game, "3000", "c1",
                new JSONObject().put("GName", "Sword").put("Price", price).toString(),
                (code, sign, msg) -> results.add(new Object[]{code, sign, msg}));
        // The first activity the game starts is the cashier, built here as a real PayHubActivity
        // from that intent.
        Intent intent = waitFor(() -> shadowOf(game).getNextStartedActivity());
        cashier = Robolectric.buildActivity(PayHubActivity.class, intent).setup().get();
    }

    /** Picks the pay type with this key in the cashier's list and presses pay (once a second at most). */
    private void pay(String key) throws Exception {
        // The first press does not wait; later presses in the same test wait a second.
        Thread.sleep(payPressed ? 1000 : 0);
        payPressed = true;
        ListView list = find(cashier.getWindow().getDecorView(), ListView.class, null);
        // The list positions follow getFilterPayType, so clicking position i selects the type with
        // that key; an unknown key selects nothing and submit still runs.
        List<PayTypesSchema> types = CashierPricing.getInstance().getFilterPayType();
        for (int i = 0; i < types.size(); i++) {
            if (key.equals(types.get(i).Key)) {
                list.performItemClick(null, i, i);
            }
        }
        cashier.findViewById(ResourceHelper.getId(cashier, "tv_bottom_submit_btn")).performClick();
    }

    private Intent started(Activity a) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call waits for a newer start.
        return waitFor(() -> shadowOf(a).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View v, Class<V> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return (V) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button with this text in the showing dialog that holds it. */
    private static View dialogButton(String text) throws Exception {
        return waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing are searched, so a dismissed dialog with the same
                // button text is skipped.
                View b = d.isShowing() ? find(d.getWindow().getDecorView(), TextView.class, text) : null;
                if (b != null) {
                    return b;
                }
            }
            return null;
        });
    }

    private WebActivity payByWeb() throws Exception {
        openCashier(600);
        pay("ali");
        // At price 600 with the ali key, the cashier starts WebActivity, as asserted next.
        Intent intent = started(cashier);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static void redirect(WebActivity web, String url) {
        WebView view = find(web.getWindow().getDecorView(), WebView.class, null);
        // The client's shouldOverrideUrlLoading is called directly; the final path segment
        // (SUCCESS or UNKNOWN here) is what the tests vary.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void paidWebPaymentReachesTheGameAsZeroWithTheSign() throws Exception {
        WebActivity web = payByWeb();
        // The order must be paid on the server before the SUCCESS redirect for the game to receive
        // code 0 and a sign holding the order id.
        server.markPaid(server.lastOt);
        redirect(web, "http://127.0.0.1/pay/SUCCESS");
        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
        assertTrue(((String) results.get(0)[1]).contains(server.lastOt));
        assertTrue(cashier.isFinishing());
        // the pay type's POST form, as WebActivity posts it
        byte[] form = ReflectionHelpers.getField(web, "postData");
        // The posted form names the same order id the server issued.
        assertTrue(new String(form, "UTF-8").contains("OT=" + server.lastOt));
    }

    @Test
    public void aVoucherCoveringThePricePaysAloneAndReachesTheGameOncePaid() throws Exception {
        openCashier(100);
        // At price 100 no pay type is picked; submit alone places the order.
        cashier.findViewById(ResourceHelper.getId(cashier, "tv_bottom_submit_btn")).performClick();
        // waitFor returns lastOt once the mpay answer sets it, and that order is then marked paid.
        server.markPaid(waitFor(() -> server.lastOt));
        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
    }

    @Test
    public void unpaidWebPaymentShowsTheFailurePromptAndKeepsTheCashier() throws Exception {
        WebActivity web = payByWeb();
        // Without markPaid the result is unknown, so the query runs and a failure prompt with a
        // cancel-query button appears.
        redirect(web, "http://127.0.0.1/pay/UNKNOWN");
        dialogButton("取消查询").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Four result queries reach the server before the prompt's button is pressed, and the game
        // gets no result.
        assertEquals(4, server.queries.get());
        assertTrue(web.isFinishing());
        assertFalse(cashier.isFinishing());
        assertTrue(results.isEmpty());
    }

    /** Pays by Samsung Pay on a phone that has it; the intent of the channel's result step. */
    private Intent payBySamsungPay() throws Exception {
        // a Samsung phone with Samsung Pay, its SDK service and the eSE agent, signed as the system
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : new String[]{"android", "com.samsung.android.spay", "com.skms.android.agent"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            // All three packages share one signature value.
            p.signatures = new Signature[]{new Signature("5a")};
            pm.installPackage(p);
        }
        // Registers the pay service so a lookup for it resolves.
        pm.addServiceIfNotPresent(new ComponentName("com.samsung.android.spay",
                "com.samsung.android.spay.sdk.v2.service.SPaySDKV2Service"));
        openCashier(600);
        // The sxpay key leads the cashier to start the channel's result step, whose intent is
        // returned.
        pay("sxpay");
        return started(cashier);
    }

    @Test
    public void channelCancelReachesTheCashierAsCancel() throws Exception {
        UpPayResultActivity up = Robolectric.buildActivity(UpPayResultActivity.class, payBySamsungPay()).setup().get();
        // The result step starts the channel for a result; that request is answered with
        // UPPayAssistEx.payResult built from the same intent.
        ShadowActivity.IntentForResult request = shadowOf(up).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(up).receiveResult(request.intent, Activity.RESULT_OK, UPPayAssistEx.payResult(request.intent));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(up.isFinishing());
        assertFalse(cashier.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void channelResultWithoutExtrasIsAFailureOnTheCashier() throws Exception {
        UpPayResultActivity up = Robolectric.buildActivity(UpPayResultActivity.class, payBySamsungPay()).setup().get();
        // A result with an empty Intent and no extras ends in the failure toast, while the cashier
        // stays open.
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(up.isFinishing());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void channelThatFailsToStartIsAFailureOnTheCashier() throws Exception {
        Intent intent = payBySamsungPay();
        // Without the extra under UpPayHandler.TAG the channel cannot start, and the result step
        // reports failure on its own.
        intent.removeExtra(UpPayHandler.TAG);
        UpPayResultActivity up = Robolectric.buildActivity(UpPayResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(up.isFinishing());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void alipayAddressThatNoAppOpensIsAFailureOnTheCashier() throws Exception {
        openCashier(600);
        // A forced order reply asks WebActivity to open an app-scheme address instead of a web
        // page.
        server.forced.put("/v4.1/trans/mpay", reply(0, "", new JSONObject().put("OT", "OT1").put("Invoke", "WEB")
                .put("PayParam", new JSONObject().put("url", "alipays://platformapi/startapp?OT=OT1").toString())
                .put("Channel", "ali").put("isHidden", true)));
        pay("ali");
        Intent intent = started(cashier);
        // With activity checking on, starting an intent that no activity resolves fails, which is
        // what makes this address unusable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure shows a maintenance toast, closes the web page and keeps the cashier open.
        assertEquals("支付通道维护中，请使用其他方式支付", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void balanceBelowThePriceShowsTheRechargePrompt() throws Exception {
        // At price 3000 the balance pay type shows a recharge prompt, whose button starts
        // ChargeActivity.
        openCashier(3000);
        pay("vc");
        dialogButton("去充值").performClick();
        assertEquals(ChargeActivity.class.getName(), started(cashier).getComponent().getClassName());
    }

    @Test
    public void code5512ShowsItsDialogAndContinueQueryQueries() throws Exception {
        // payByWeb opens the cashier and places one order; the forced 5512 reply then answers the
        // second press, which waits a second before submitting.
        payByWeb();
        server.forced.put("/v4.1/trans/mpay", reply(5512, "订单处理中", new JSONObject()));
        pay("ali");
        // Waits until a showing dialog contains the reply's Msg as text.
        dialogButton("订单处理中");
        dialogButton("继续查询").performClick();
        // The continue-query button sends at least one /v4.1/trans/qr request.
        waitFor(() -> server.queries.get() > 0);
    }

    private static JSONObject reply(int code, String msg, JSONObject body) throws Exception {
        // Same envelope as the server's answers, whose Body is read for OT when the reply comes
        // from super.
        return new JSONObject().put("Code", code).put("Msg", msg).put("Body", body);
    }

    @Test
    public void otherOrderCodesAreATipAnd5515EndsTheFlowWithItsCode() throws Exception {
        openCashier(600);
        // Code 5502 shows its Msg as a toast and leaves the flow open with no result.
        server.forced.put("/v4.1/trans/mpay", reply(5502, "不支持的支付方式", new JSONObject()));
        pay("ali");
        waitFor(() -> "不支持的支付方式".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        // Code 5515 ends the flow: the game receives 5515 and the cashier finishes.
        server.forced.put("/v4.1/trans/mpay", reply(5515, "订单已超时", new JSONObject()));
        pay("ali");
        waitFor(() -> !results.isEmpty());
        assertEquals(5515, results.get(0)[0]);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void balancePayQueriesAtOnceAndAFailedResultStaysOnItsScreen() throws Exception {
        openCashier(600);
        // Every result query now answers Code 0 with PayResult PAY_FAIL and this Msg.
        server.forced.put("/v4.1/trans/qr", reply(0, "支付被拒绝", new JSONObject().put("PayResult", "PAY_FAIL")));
        pay("vc");
        Intent intent = started(cashier);
        IAppPayHubActivity coin = Robolectric.buildActivity(IAppPayHubActivity.class, intent).setup().get();
        // Submitting on the balance screen queries once straight away; the failure shows the Msg
        // as a toast while the screen stays open.
        coin.findViewById(ResourceHelper.getId(coin, "tv_submit_btn")).performClick();
        waitFor(() -> "支付被拒绝".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.queries.get());
        assertFalse(coin.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void leavingTheWebPageThroughTheBackDialogIsACancel() throws Exception {
        WebActivity web = payByWeb();
        // Back on a payment page shows a confirm dialog; confirming reports a cancel toast, closes
        // the page and keeps the cashier.
        web.onBackPressed();
        dialogButton("确认").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void helpOpensAsAPlainPageThatBackCloses() throws Exception {
        openCashier(600);
        // The service-center link opens WebActivity on the server's /page/help.
        cashier.findViewById(ResourceHelper.getId(cashier, "tv_pay_hub_service_center")).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started(cashier)).setup().get();
        WebView view = find(web.getWindow().getDecorView(), WebView.class, null);
        assertEquals(server.url() + "/page/help", shadowOf(view).getLastLoadedUrl());
        // On this page back closes the activity directly, with no dialog left showing.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aPlainPageLoadsNoInsecureContentAndGivesTheDeviceCookieOnlyToItsHost() throws Exception {
        openCashier(600);
        cashier.findViewById(ResourceHelper.getId(cashier, "tv_pay_hub_service_center")).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started(cashier)).setup().get();
        WebView view = find(web.getWindow().getDecorView(), WebView.class, null);
        // Mixed content is refused on the page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // After moving to another host, the device cookie carrying tid= is set for the server's
        // host but none exists for the other host.
        redirect(web, "http://elsewhere.example/page");
        assertTrue(CookieManager.getInstance().getCookie(server.url() + "/page/help").contains("tid="));
        assertNull(CookieManager.getInstance().getCookie("http://elsewhere.example/page"));
    }

    @Test
    public void phoneCardOrdersThroughItsChannelQueriesAndReachesTheGameOncePaid() throws Exception {
        openCashier(600);
        // The tc pay type requests /v4.1/cards before placing the order, then starts querying the
        // result.
        pay("tc");
        waitFor(() -> server.queries.get() > 0);
        int cards = server.paths.indexOf("/v4.1/cards");
        assertTrue(cards >= 0 && cards < server.paths.indexOf("/v4.1/trans/mpay"));
        // Queries alone give the game nothing while the order is unpaid; marking it paid delivers
        // code 0 with a sign holding the order id.
        assertTrue(results.isEmpty());
        server.markPaid(server.lastOt);
        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
        assertTrue(((String) results.get(0)[1]).contains(server.lastOt));
    }
}
