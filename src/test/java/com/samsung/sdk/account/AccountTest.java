/*
 * Robolectric tests of the sign-in path. Each test calls SdkMainAccount.samLogin from a plain
 * Activity, follows the Intents the SDK starts through SamsungAccountActivity and
 * ResponseReceiverActivity, and answers server calls with a StandInServer whose answer method some
 * tests override. Every result reaches the shared login callback, which appends one string to
 * results and, on success, the info map to infos, so a test compares the whole ordered sequence at
 * once. setUp drops the SdkConfig object and the account singleton so no state carries over, and
 * tearDown releases the NotificationTask worker and stops any server. waitFor lets replies from
 * server threads land on the main looper before assertions run.
 */
package com.samsung.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.SdkConfig;
import com.samsung.interfaces.authentactor.LoginBean;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.callback.ILoginResultCallback;
import com.samsung.interfaces.callback.SamInfoCallback;
import com.samsung.sdk.main.NotificationTask;
import com.samsung.sdk.main.SamsungAccountActivity;
import com.samsung.sdk.main.SdkMainAccount;
import com.samsung.sdk.main.sasdk.MetaDataManager;
import com.samsung.sdk.main.sasdk.ResponseReceiverActivity;
import com.samsung.standin.StandInServer;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.DebugConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;
    private Activity game;
    /**
     * One entry per callback, written as ok|token, fail|code|msg or canceled, so a single
     * assertEquals on toString checks both the order and the content.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Filled only by onSuccess, so infos.get(0) belongs to the first ok entry, not necessarily to
     * results.get(0).
     */
    private final List<Map<String, String>> infos = new ArrayList<>();

    private final ILoginResultCallback login = new ILoginResultCallback() {
        public void onSuccess(String token, Map<String, String> info) {
            results.add("ok|" + token);
            infos.add(info);
        }

        // Code and message are joined with a bar, so a server reply of Code 2001 becomes
        // fail|2001| followed by its Msg.
        public void onFaild(String code, String msg) {
            results.add("fail|" + code + "|" + msg);
        }

        public void onCanceled() {
            results.add("canceled");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Nulls SdkConfig's private static instance field by reflection, dropping the object an
        // earlier test may have filled; the samInfo test asserts samCid and samCkey on it.
        Field config = SdkConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        // Resets the account singleton together with SdkConfig, so login state from one test is
        // not seen by the next.
        SdkMainAccount.destroy();
        Application app = RuntimeEnvironment.getApplication();
        // Grants READ_PHONE_STATE to the whole application before every test; tests that need
        // GET_ACCOUNTS grant it themselves.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The game is created, started and resumed, so the activities it starts and the broadcasts
        // it sends are recorded by its shadow.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // DEBUG is a static flag that the non-direct test turns on; turning it off here keeps
        // later tests from running with it.
        DebugConfig.DEBUG = false;
        // release is not public, so reflection calls it on the shared NotificationTask instance
        // after every test, whether or not the test used notifications.
        Method release = NotificationTask.class.getDeclaredMethod("release");
        release.setAccessible(true);
        release.invoke(NotificationTask.getInstance());
        if (server != null) {
            server.stop();
        }
    }

    /** The game's samLogin up to the SamsungAccountActivity it starts, created. */
    private SamsungAccountActivity samLogin(boolean direct, String clientId) {
        LoginBean bean = new LoginBean();
        bean.setClient_ID(clientId);
        bean.setClient_Secret("secret-7");
        bean.setSign("sign-7");
        bean.setDirect(direct);
        // OAuthType 1 comes back as authType "1" in directLogin, and the secret comes back as ckey
        // in the non-direct test.
        bean.setOAuthType(1);
        // 3001 is the appId that the server sees in the AppId header; create and start are run on
        // the account activity so it takes its first step, whose Intent signIn then reads.
        SdkMainAccount.getInstance().samLogin(game, "3001", bean, login);
        return Robolectric.buildActivity(SamsungAccountActivity.class, shadowOf(game).getNextStartedActivity())
                .create().start().get();
    }

    /** samLogin on a device of another brand, up to the sign-in stand-in's redirect. */
    private Intent signIn(boolean direct) {
        samLogin(direct, "client-7");
        return shadowOf(game).getNextStartedActivity();
    }

    private Activity deliver(Intent redirect) {
        // Only create runs; the redirect is handled there, and the stale-state test checks the
        // activity finishes itself.
        return Robolectric.buildActivity(ResponseReceiverActivity.class, redirect).create().get();
    }

    /** Runs the main looper until the callbacks have given n results. */
    private void waitFor(int n) throws Exception {
        // Each round runs the queued main-looper tasks, where replies from server threads are
        // posted, then sleeps 20 ms so those threads can progress. After 500 rounds, about 10
        // seconds, it returns without failing, and the caller's size assertion reports the
        // timeout.
        for (int i = 0; i < 500 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void directLoginGoesFromTheRedirectToOnSuccessWithTheServersToken() throws Exception {
        // Records path|AppId for every request, so the final check proves there was exactly one
        // server call and that it carried the game's appId.
        List<String> appIds = new ArrayList<>();
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                appIds.add(path + "|" + request.getJSONObject("Header").getString("AppId"));
                return super.answer(path, request);
            }
        }.useForSdk();
        Intent redirect = signIn(true);
        // The redirect must resolve through the manifest to ResponseReceiverActivity, not only be
        // buildable by hand.
        assertEquals(ResponseReceiverActivity.class.getName(), game.getPackageManager()
                .resolveActivity(redirect, 0).activityInfo.name);
        deliver(redirect);
        waitFor(1);
        assertEquals(1, results.size());
        // Only the UT prefix of the server's token is checked.
        assertTrue(results.get(0), results.get(0).startsWith("ok|UT"));
        assertEquals("1", infos.get(0).get("authType"));
        assertEquals("Player", infos.get(0).get("samUserEmail"));
        assertEquals("U10001", infos.get(0).get("samUserId"));
        // samUserName must equal the LName that CashierPricing holds after the login.
        assertEquals(CashierPricing.getInstance().getLName(), infos.get(0).get("samUserName"));
        // A second request, such as a retry, would add a second entry and fail this.
        assertEquals("[/v4.1/oauth/login|3001]", appIds.toString());
    }

    @Test
    public void refusedSignInAndRefusedServerLoginReachOnFaildWithTheirCodes() throws Exception {
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                // Every request gets Code 2001, so any server login is refused.
                return new JSONObject().put("Code", 2001).put("Msg", "登录信息有误");
            }
        }.useForSdk();
        // With a null client ID the sign-in step fails before any server call; delivering its next
        // Intent gives fail|100010 as the first result.
        samLogin(true, null);
        deliver(shadowOf(game).getNextStartedActivity());
        // A second, well-formed sign-in reaches the server and gets the 2001 back as the second
        // result, so waitFor(2) waits for both.
        deliver(signIn(true));
        waitFor(2);
        assertEquals("[fail|100010|获取anth_code失败, fail|2001|登录信息有误]", results.toString());
    }

    @Test
    public void accountAppCancelAndProtocolRefusalReachTheCallbackOnTheAccountAppsBrand() {
        // With the brand set to the account app's brand and GET_ACCOUNTS granted, samLogin goes
        // through the account app with startActivityForResult instead of a redirect.
        ShadowBuild.setBrand("samsung");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SamsungAccountActivity popup = samLogin(true, "client-7");
        // With no account on the device, the first login opens the account app's sign-in popup.
        Intent signInPopup = shadowOf(popup).getNextStartedActivityForResult().intent;
        assertEquals("com.msc.action.samsungaccount.SIGNIN_POPUP", signInPopup.getAction());
        assertEquals("com.sybebex.app.signin", signInPopup.getPackage());
        // Cancelling the popup shows a confirm dialog, and confirming it gives the canceled
        // result.
        shadowOf(popup).receiveResult(signInPopup, Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(popup, "tv_dialog_confirm")).performClick();
        // With an account of the app's type added, the second login skips the popup and opens a
        // page from the same package.
        shadowOf(AccountManager.get(game)).addAccount(new Account("p@example.com", "com.sybebex.app.signin"));
        SamsungAccountActivity protocol = samLogin(true, "client-7");
        Intent page = shadowOf(protocol).getNextStartedActivityForResult().intent;
        assertEquals("com.sybebex.app.signin", page.getPackage());
        // Cancelling that page reaches onFaild with code 101 and the ipay_cancel_sa_protocol text,
        // not onCanceled.
        shadowOf(protocol).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals("[canceled, fail|101|" + ResourceHelper.getString(game, "ipay_cancel_sa_protocol") + "]",
                results.toString());
    }

    @Test
    public void signInWithoutTheDisclaimerAsksTheAccountAppForTheTokenAndLogsIn() throws Exception {
        server = new StandInServer(0).useForSdk();
        ShadowBuild.setBrand("samsung");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = "com.sybebex.app.signin";
        // Installing the account app at SUPPORT_NEW_INTERFACE_OF_SAMSUNGACCOUNT_VERSION makes the
        // SDK ask for the token with an activity request; the next test, with no such package,
        // gets a broadcast instead.
        accountApp.versionCode = SamsungAccountActivity.SUPPORT_NEW_INTERFACE_OF_SAMSUNGACCOUNT_VERSION;
        shadowOf(game.getPackageManager()).installPackage(accountApp);
        SamsungAccountActivity popup = samLogin(true, "client-7");
        Intent signInPopup = shadowOf(popup).getNextStartedActivityForResult().intent;
        // RESULT_OK with is_agree_to_disclaimer false leads straight to the REQUEST_ACCESSTOKEN
        // request rather than a protocol page.
        shadowOf(popup).receiveResult(signInPopup, Activity.RESULT_OK,
                new Intent().putExtra("is_agree_to_disclaimer", false));
        Intent tokenRequest = shadowOf(popup).getNextStartedActivityForResult().intent;
        assertEquals("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN", tokenRequest.getAction());
        assertEquals("com.sybebex.app.signin", tokenRequest.getPackage());
        // The token reply also carries the API and auth server URLs; the login then goes to the
        // server, and the token comes back in info as tokenMsg.
        shadowOf(popup).receiveResult(tokenRequest, Activity.RESULT_OK, new Intent().putExtra("access_token", "SAT-1")
                .putExtra("api_server_url", "http://127.0.0.1/sa/api").putExtra("auth_server_url", "http://127.0.0.1/sa/auth"));
        waitFor(1);
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("ok|UT"));
        assertEquals("SAT-1", infos.get(0).get("tokenMsg"));
        assertEquals("U10001", infos.get(0).get("samUserId"));
        assertEquals(CashierPricing.getInstance().getLName(), infos.get(0).get("samUserName"));
    }

    @Test
    public void olderAccountAppsTokenBroadcastIsReceivedAndClosesTheLoginScreen() {
        ShadowBuild.setBrand("samsung");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(game)).addAccount(new Account("p@example.com", "com.sybebex.app.signin"));
        SamsungAccountActivity protocol = samLogin(true, "client-7");
        Intent page = shadowOf(protocol).getNextStartedActivityForResult().intent;
        // Accepting the page with no data makes the SDK send its token request as a broadcast
        // addressed to the account app's package, so the last recorded broadcast is checked.
        shadowOf(protocol).receiveResult(page, Activity.RESULT_OK, null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.sybebex.app.signin", sent.get(sent.size() - 1).getPackage());
        // The answer comes back as a broadcast with the same action; idling the main looper
        // delivers it, and the login screen is expected to finish.
        game.sendBroadcast(new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN").putExtra("access_token", "SAT-2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void serverLoginWithoutUserInfoReachesOnFaild() throws Exception {
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                // The normal reply is kept and only Body.UserInfo is removed, so the failure comes
                // from that field alone.
                JSONObject answer = super.answer(path, request);
                answer.getJSONObject("Body").remove("UserInfo");
                return answer;
            }
        }.useForSdk();
        deliver(signIn(true));
        waitFor(1);
        assertEquals("[fail|100010|登录异常]", results.toString());
    }

    @Test
    public void nonDirectLoginHandsTheCredentialsJsonToTheGame() throws Exception {
        // With DEBUG on the SDK writes log lines, so the loop below can check that none of them
        // holds the code, the state or the auth_code.
        DebugConfig.DEBUG = true;
        Intent redirect = signIn(false);
        deliver(redirect);
        // No server is started; the result is there right after deliver without waiting, the token
        // is empty, and the credentials arrive in info as jsonStrings.
        assertEquals("[ok|]", results.toString());
        JSONObject json = new JSONObject(infos.get(0).get("jsonStrings"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(redirect.getData().getQueryParameter("code")));
            assertFalse(item.msg, item.msg.contains(MetaDataManager.getInstance().getState()));
            assertFalse(item.msg, item.msg.contains(json.getString("auth_code")));
        }
        assertEquals("client-7", json.getString("cid"));
        assertEquals("secret-7", json.getString("ckey"));
        assertEquals("UN_SA_MP", json.getString("sa_type"));
        // code_verifier is checked only for its length of 50.
        assertEquals(50, json.getString("code_verifier").length());
        assertTrue(json.getString("auth_code").length() > 0);
        assertEquals("http://127.0.0.1/sa/api", json.getString("api_server_url"));
        assertEquals("http://127.0.0.1/sa/auth", json.getString("auth_server_url"));
    }

    @Test
    public void redirectWithAStaleStateDeliversNothing() {
        // Each signIn makes a new state, so the first redirect carries an older one.
        Intent stale = signIn(false);
        Intent current = signIn(false);
        // The stale redirect finishes its activity with no callback, and the current one still
        // succeeds afterwards, so the stale one did not use up the login.
        assertTrue(deliver(stale).isFinishing());
        assertTrue(results.isEmpty());
        deliver(current);
        assertEquals("[ok|]", results.toString());
    }

    @Test
    public void samInfoIsStoredAndReportedOrMissingGives100OrAnErrorItsCode() throws Exception {
        // A one-element array lets the anonymous server read a flag that the test flips later.
        boolean[] refuse = {false};
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                return refuse[0] ? new JSONObject().put("Code", 3005).put("Msg", "refused") : super.answer(path, request);
            }
        }.useForSdk();
        SamInfoCallback callback = new SamInfoCallback() {
            public void onSuccess(String cid, String ckey) {
                results.add(cid + "|" + ckey);
            }

            public void onError(int code, String msg) {
                results.add(code + "|" + msg);
            }
        };
        // a fresh game has no appId yet; its sign-in (appId 3001) gives one
        SdkMainAccount.getInstance().getSamInfo(game, "CN", "game", callback);
        // Without an appId the first call gives error 100 with the ipay_appid_no_auth text.
        waitFor(1);
        samLogin(false, "client-7");
        // After the sign-in, the server's cid and key reach onSuccess and are also stored in
        // SdkConfig, as the last two assertions check.
        SdkMainAccount.getInstance().getSamInfo(game, "CN", "game", callback);
        waitFor(2);
        refuse[0] = true;
        // The refusing server's 3005 and its message are passed to onError unchanged.
        SdkMainAccount.getInstance().getSamInfo(game, "CN", "game", callback);
        waitFor(3);
        assertEquals("[100|" + ResourceHelper.getString(game, "ipay_appid_no_auth")
                + ", standin-client|standin-key, 3005|refused]", results.toString());
        assertEquals("standin-client", SdkConfig.getInstance().samCid);
        assertEquals("standin-key", SdkConfig.getInstance().samCkey);
    }

    @Test
    public void loginReplyAskingForMessagesPostsThemAndCancelsThemLater() throws Exception {
        server = new StandInServer(0).useForSdk();
        deliver(signIn(true));
        waitFor(1);
        Looper worker = null;
        // The worker is found by its thread name; it runs on its own looper, which idling the main
        // looper does not advance.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("NotificationTask".equals(looper.getThread().getName())) {
                worker = looper;
            }
        }
        // Moving the worker's clock 10 seconds on runs the delayed posting that the login reply
        // asked for.
        shadowOf(worker).idleFor(Duration.ofSeconds(10));
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shows only after main-looper work, so the loop idles until one is
        // active or about 10 seconds pass.
        for (int i = 0; i < 500 && shadowOf(nm).size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Your coupon expires in 3 days",
                shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
        assertTrue(nm.getActiveNotifications()[0].getNotification().contentIntent.isImmutable());
        assertTrue(nm.getActiveNotifications()[0].getNotification().fullScreenIntent.isImmutable());
        // Five more seconds on the worker cancel the notification again.
        shadowOf(worker).idleFor(Duration.ofSeconds(5));
        assertEquals(0, shadowOf(nm).size());
    }
}
