/*
 * Robolectric tests of the notice SDK's login and quit popups, run against a local StandInServer
 * subclass that records the JSON answer it sends for each popup type. setUp waits out the SDK's
 * call throttle, resets NoticeManager, builds an activity and starts a fresh server, and tearDown
 * stops it. Most tests call SamsungNoticeSdk, pump the main looper until a dialog shows or a
 * picture is cached, and click views found by resource id name. They then compare the shown
 * titles, HTML, URLs and the callback codes collected in codes against the recorded answers. Two
 * tests cover the RSA signing helper and that debug logs leave out the device id.
 */
package com.samsung.sdk.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.image.ImageManager;
import com.samsung.sdk.notice.callback.SamsungNoticeLoginCallback;
import com.samsung.sdk.notice.callback.SamsungNoticeQuitCallback;
import com.samsung.sdk.notice.main.NoticeManager;
import com.samsung.sdk.notice.main.SamsungNoticeSignUtils;
import com.samsung.sdk.notice.request.model.Notice;
import com.samsung.sdk.notice.request.popup.PopupRequest;
import com.samsung.sdk.notice.ui.dialog.LoginNoticeDialog;
import com.samsung.sdk.notice.ui.dialog.QuitNormalDialog;
import com.samsung.sdk.notice.ui.dialog.QuitPicDialog;
import com.samsung.sdk.notice.ui.dialog.WebActivityDialog;
import com.samsung.standin.StandInServer;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.DebugConfig;
import com.samsung.utils.DeviceInfoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class NoticePopupTest {

    /** The stand-in, keeping its answer to each popup type (1 login, 2 quit). */
    static class Server extends StandInServer {
        /**
         * Keyed by the request's Data.Type, so a later answer for the same type replaces the
         * earlier one; getJSONObject and getInt throw if the request lacks Data or Type.
         */
        final Map<Integer, JSONObject> answers = new ConcurrentHashMap<>();

        Server() throws Exception {
            super(0);
            // Called in the constructor so every Server built here, including the anonymous
            // subclasses in the tests below, runs useForSdk before any SDK call.
            useForSdk();
        }

        @Override
        protected JSONObject answer(String path, JSONObject request) throws Exception {
            // Anonymous subclasses that return early without calling super, such as the
            // empty-notice and null-reply servers, leave this map unchanged.
            JSONObject a = super.answer(path, request);
            answers.put(request.getJSONObject("Data").getInt("Type"), a);
            return a;
        }
    }

    private Server server;
    private Activity activity;
    /**
     * Login and quit callbacks both append here in arrival order, so a test can assert a whole
     * sequence such as [1, 2].
     */
    private final List<Integer> codes = new ArrayList<>();
    private final SamsungNoticeLoginCallback loginCb = new SamsungNoticeLoginCallback() {
        public void noticeLoginCallBack(int code, String msg) {
            codes.add(code);
        }
    };
    private final SamsungNoticeQuitCallback quitCb = new SamsungNoticeQuitCallback() {
        public void noticeQuitCallBack(int code, String msg) {
            codes.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        Thread.sleep(600); // the SDK drops calls within 500 ms of the last one
        NoticeManager.getInstance().notifyQuitCallback(2, ""); // fresh manager and image cache
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new Server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each round, then asserts
     * once more. Robolectric's paused looper runs the callbacks the SDK posts only when idled, so
     * this is what lets dialogs appear.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Shows the login notice and waits until its dialog shows and the quit picture is on disk. */
    private String loginAndFetchQuitPicture() throws Exception {
        SamsungNoticeSdk.showLoginNotice(activity, "1001", "sign", loginCb);
        // Showing the login notice also makes the SDK request the quit popup (type 2), so both the
        // dialog and that second answer are awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginNoticeDialog && server.answers.containsKey(2));
        // The first quit notice's Content is the picture address, the key checked in
        // ImageManager's cache.
        final String pic = server.answers.get(2).getJSONObject("Data").getJSONArray("Notices")
                .getJSONObject(0).getString("Content");
        waitFor(() -> ImageManager.getInstance().isCached(pic));
        return pic;
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceHelper.getId(activity, id)).performClick();
        // Idling after the click lets the handlers the click posts run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginNoticeListsTheStandInsNotices() throws Exception {
        loginAndFetchQuitPicture();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The type-1 answer: each notice becomes one title tab in order, and the first one's
        // Content is loaded into notice_web as data.
        JSONArray notices = server.answers.get(1).getJSONObject("Data").getJSONArray("Notices");
        ViewGroup tabs = (ViewGroup) dialog.findViewById(ResourceHelper.getId(activity, "notice_titles"));
        assertEquals(notices.length(), tabs.getChildCount());
        for (int i = 0; i < notices.length(); i++) {
            assertEquals(notices.getJSONObject(i).getString("Title"), ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        WebView content = (WebView) dialog.findViewById(ResourceHelper.getId(activity, "notice_web"));
        assertEquals(notices.getJSONObject(0).getString("Content"), shadowOf(content).getLastLoadDataWithBaseURL().data);

        // The right title button opens a WebActivityDialog that loads the answer's NUrl.
        click(dialog, "dialog_title_right_btn");
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof WebActivityDialog && web.isShowing());
        WebView page = (WebView) web.findViewById(ResourceHelper.getId(activity, "web_view"));
        assertEquals(server.answers.get(1).getJSONObject("Data").getString("NUrl"), shadowOf(page).getLastLoadedUrl());
        // Closing the login dialog reports code 1; opening the web dialog adds no code.
        click(dialog, "dialog_title_close");
        assertEquals(List.of(1), codes);
    }

    @Test
    public void missingAppIdReportsParameterError() {
        // An empty app id is rejected before any request, so code -2 is there at once without
        // waiting.
        SamsungNoticeSdk.showLoginNotice(activity, "", "sign", loginCb);
        assertEquals(List.of(-2), codes);
    }

    @Test
    public void loginNoticeReportsNoDataAndNetworkError() throws Exception {
        server.stop();
        // Replaces the server with one that answers Code 0 and an empty Notices array, which
        // reports code 0; the stopped server on the second call then yields -1.
        server = new Server() {
            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                return new JSONObject("{\"Code\":\"0\",\"Data\":{\"Notices\":[]}}");
            }
        };
        SamsungNoticeSdk.showLoginNotice(activity, "1001", "sign", loginCb);
        waitFor(() -> codes.size() == 1);
        server.stop();
        // Waits past the 500 ms throttle so the second call is not dropped.
        Thread.sleep(600);
        SamsungNoticeSdk.showLoginNotice(activity, "1001", "sign", loginCb);
        waitFor(() -> codes.size() == 2);
        assertEquals(List.of(0, -1), codes);
    }

    @Test
    public void quitWithoutCachedPictureShowsTextDialogAndQuitReports2() throws Exception {
        loginAndFetchQuitPicture();
        // With the picture gone from disk, the quit popup falls back to the text dialog.
        ImageManager.getInstance().clearDiskCache();
        Thread.sleep(600);
        SamsungNoticeSdk.showQuitNotice(activity, quitCb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuitNormalDialog && dialog.isShowing());
        click(dialog, "tv_dialog_cancel");
        // Cancel reports 1 and leaves the dialog usable; confirm reports 2.
        click(dialog, "tv_dialog_confirm");
        assertEquals(List.of(1, 2), codes);
        assertTrue(NoticeManager.getInstance().quitCallback == null); // quitting reset the manager
    }

    @Test
    public void quitWithUnexpiredCachedPictureShowsPictureDialog() throws Exception {
        loginAndFetchQuitPicture();
        Thread.sleep(600);
        SamsungNoticeSdk.showQuitNotice(activity, quitCb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the picture still cached, QuitPicDialog shows, and its cancel reports 2 rather than
        // 1.
        assertTrue(dialog instanceof QuitPicDialog && dialog.isShowing());
        click(dialog, "tv_dialog_cancel");
        assertEquals(List.of(2), codes);
    }

    @Test
    public void noticeParamsSignAppIdAndPackageName() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String priv = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        // The signature is SHA1withRSA over appId and package name joined by "&", here
        // "100&com.example.game", using a Base64 PKCS#8 private key and returned in Base64.
        String sign = SamsungNoticeSignUtils.getNoticeParams("100", "com.example.game", priv);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update("100&com.example.game".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
        // A key that does not decode gives an empty string rather than an exception.
        assertEquals("", SamsungNoticeSignUtils.getNoticeParams("100", "com.example.game", "not a key"));
    }

    @Test
    public void loginNoticeRetriesAfterAServerError() throws Exception {
        server.stop();
        server = new Server() {
            // Instance field, so only the first request of this server's life gets the null reply;
            // later ones go through Server.answer and are recorded.
            boolean failed;

            @Override
            protected JSONObject answer(String path, JSONObject request) throws Exception {
                if (!failed) {
                    failed = true;
                    return null; // one 404
                }
                return super.answer(path, request);
            }
        };
        loginAndFetchQuitPicture();
        // A successful retry shows the dialog without reporting any code.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void closingLoginNoticeTwiceWhileActivityFinishesReportsOnce() throws Exception {
        SamsungNoticeSdk.showLoginNotice(activity, "1001", "sign", loginCb);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginNoticeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The activity is finishing before both close clicks, and codes still holds a single 1.
        activity.finish();
        click(dialog, "dialog_title_close");
        click(dialog, "dialog_title_close");
        assertEquals(List.of(1), codes);
    }

    @Test
    public void cancelableLoginNoticeClosedWithBackReportsCancel() throws Exception {
        Notice notice = new Notice();
        notice.parse(new JSONObject("{\"Title\":\"News\",\"Content\":\"<p>Hello</p>\"}"));
        // The dialog is built directly rather than through SamsungNoticeSdk, so the login callback
        // is set on the manager by hand.
        NoticeManager.getInstance().loginCallback = loginCb;
        Dialog dialog = new LoginNoticeDialog.Builder(activity).setNotices(new Notice[]{notice}).setCancelable(true).show();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(1), codes);
    }

    @Test
    public void popupRequestLogsNoDeviceIdentifiers() throws Exception {
        // PopupRequest reads the app context set here; DEBUG turns on the logging whose lines are
        // scanned.
        NoticeAppContext.getInstance().setAppContext(activity);
        DebugConfig.DEBUG = true;
        try {
            String uniqueId = DeviceInfoUtils.getUniqueId(activity);
            // The body itself must carry the unique id, so the log check below is not passing
            // merely because the id is absent everywhere.
            assertTrue(new PopupRequest(1, "1001", "com.example.game", "sign").buildRequestBody().contains(uniqueId));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains(uniqueId));
            }
        } finally {
            // DEBUG is a static flag, reset in finally so a failed assertion does not leave
            // logging on for later tests.
            DebugConfig.DEBUG = false;
        }
    }
}
