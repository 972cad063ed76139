/*
 * Robolectric tests of the real-name check. guideRna decodes one K/V guide entry from a Code 0
 * response and hands the resulting GuideSchema array to SdkMainAloneFun.guideRNA together with a
 * callback that records every report. The tests then open the NameAuthActivity the guide started,
 * fill in fields found by resource name and click through dialogs, checking the events list,
 * toasts and button states. Most tests use authType 1; the SMS code and card photo tests use 0.
 */
package com.samsung.name.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.SdkConfig;
import com.samsung.interfaces.callback.INameAuthCallback;
import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.response.BegSessionResponse;
import com.samsung.interfaces.network.protocol.schemas.GuideSchema;
import com.samsung.sdk.main.SdkMainAloneFun;
import com.samsung.standin.StandInServer;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NameAuthTest {
    /**
     * Status 2 is the value that opens the screen in these tests (Status 0 gives noGuide, 1 gives
     * hasAuth), and Force 1 makes back do nothing.
     */
    private static final String FORCED = "{\"Status\":2,\"Force\":1,\"Token\":\"G1\"}";
    private StandInServer server;

    /** A gallery that finds no row for any pick. */
    public static class EmptyAlbum extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns a cursor with the requested columns and no rows, so a lookup of any picked uri
         * finds nothing.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity host;
    /**
     * Each callback appends one line, so tests can compare both the order and the count of reports
     * as one list string.
     */
    private final List<String> events = new ArrayList<>();
    private final INameAuthCallback callback = new INameAuthCallback() {
        public void onAuthSuccess(int authType, String token) { events.add("success " + authType + " " + token); }
        public void onAuthException(String errMsg) { events.add("exception " + errMsg); }
        public void onAuthCancel(String errMsg) { events.add("cancel " + errMsg); }
        public void onAuthLater() { events.add("later"); }
        public void onHasAuth() { events.add("hasAuth"); }
        public void onNoGuideData() { events.add("noGuide"); }
    };

    @Before
    public void setUp() {
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The handler's callback is static and outlives a test, so it is reset here; the success
        // test also checks that it is cleared after reporting.
        NameAuthHandler.mNameAuthCallBack = null;
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * K selects the kind of guide entry and V carries its value, here a JSON string of Status,
     * Force and Token.
     */
    private void guideRna(String key, String value, int authType) throws Exception {
        JSONObject body = new JSONObject().put("GuideSchema",
                new JSONArray().put(new JSONObject().put("K", key).put("V", value)));
        // Parsing through Response.decodeJson gives the GuideSchema array the same path as a
        // BegSessionResponse body.
        GuideSchema[] guides = Response.decodeJson(BegSessionResponse.class,
                new JSONObject().put("Code", 0).put("Body", body)).getGuideSchema();
        SdkMainAloneFun.getInstance().guideRNA(host, guides, authType, callback);
    }

    /** Opens the NameAuthActivity the guide started. */
    private NameAuthActivity started() {
        // Builds the activity from the intent the guide started on host, and setup runs it through
        // create, start and resume.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(NameAuthActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(Activity a, String name) {
        return a.findViewById(ResourceHelper.getId(a, name));
    }

    private static void clickDialog(String button) {
        // Acts only on the latest dialog, so each call must come after the action that shows that
        // dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(ResourceHelper.getId(d.getContext(), button)).performClick();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms (about 10 s); the final
        // assert turns a timeout into a failure instead of a silent pass.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void submit(NameAuthActivity a, String idNo) throws Exception {
        ((TextView) view(a, "et_name_auth_input_name")).setText("张三");
        ((TextView) view(a, "et_name_auth_input_idno")).setText(idNo);
        view(a, "btn_name_auth_submit").performClick();
        // The tests click the latest dialog's confirm button after submit before the check goes
        // ahead.
        clickDialog("tv_dialog_confirm");
    }

    @Test
    public void nameAndIdTheServerAcceptsReachOnAuthSuccess() throws Exception {
        server = new StandInServer(0).useForSdk();
        guideRna("RNA", FORCED, 1);
        NameAuthActivity a = started();
        // A refused number (Verify not OK) keeps the form open and reports nothing.
        submit(a, "11010519491231002A");
        // A refused check gives no callback event, so the test waits on the toast text instead.
        waitUntil(() -> "身份证号或姓名有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
        assertFalse(a.isFinishing());

        submit(a, "11010519491231002X");
        waitUntil(() -> !events.isEmpty());
        // Only the prefix is pinned: authType 1, then a token that starts with RNA.
        assertTrue(events.get(0), events.get(0).startsWith("success 1 RNA"));
        assertEquals(1, events.size());
        // Reporting success clears the static callback and finishes the screen.
        assertNull(NameAuthHandler.mNameAuthCallBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void submitIsEnabledOnlyForAnEighteenCharacterId() throws Exception {
        guideRna("RNA", FORCED, 1);
        NameAuthActivity a = started();
        Button submit = view(a, "btn_name_auth_submit");
        ((TextView) view(a, "et_name_auth_input_name")).setText("张三");
        ((TextView) view(a, "et_name_auth_input_idno")).setText("11010519491231002");
        // A 17-character id leaves submit disabled; adding the 18th enables it, and emptying the
        // name disables it again, so both fields are checked on each change.
        assertFalse(submit.isEnabled());
        ((TextView) view(a, "et_name_auth_input_idno")).setText("11010519491231002X");
        assertTrue(submit.isEnabled());
        ((TextView) view(a, "et_name_auth_input_name")).setText("");
        assertFalse(submit.isEnabled());
    }

    @Test
    public void cardModeSendsTheSmsCodeAndCountsDown() throws Exception {
        server = new StandInServer(0).useForSdk();
        guideRna("RNA", FORCED, 0);
        NameAuthActivity a = started();
        final Button code = view(a, "name_auth_verify_code_btn");
        ((TextView) view(a, "et_name_auth_input_phone_no")).setText("16800138000");
        // The first number leaves the code button disabled, while the second enables it.
        assertFalse(code.isEnabled());
        ((TextView) view(a, "et_name_auth_input_phone_no")).setText("13800138000");
        assertTrue(code.isEnabled());
        code.performClick();
        waitUntil(() -> !"获取验证码".contentEquals(code.getText()));
        // Right after the send the label shows 60 seconds and the button is disabled while the
        // count runs.
        assertEquals("60秒", code.getText().toString());
        assertFalse(code.isEnabled());
        // Advancing the looper clock 61 s, one past the 60 s count, lets the countdown finish; the
        // label then changes and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", code.getText().toString());
        assertTrue(code.isEnabled());
    }

    @Test
    public void backCancelsOnlyAGuideThatIsNotForced() throws Exception {
        guideRna("RNA", FORCED, 1);
        NameAuthActivity forced = started();
        // With Force 1, back neither finishes the screen nor reports anything, and the title bar's
        // left button is hidden.
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
        assertEquals(View.GONE, view(forced, "activity_title_bar_left").getVisibility());

        // With Force 0 a dialog comes first; confirming it opens the screen, after which back
        // reports cancel and finishes.
        guideRna("RNA", "{\"Status\":2,\"Force\":0,\"Token\":\"G2\"}", 1);
        clickDialog("tv_dialog_confirm");
        NameAuthActivity a = started();
        a.onBackPressed();
        assertEquals("[cancel 支付取消]", events.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noRnaEntryGuideStatusAndLaterChoiceReportWithoutOpeningTheScreen() throws Exception {
        // Four guides in a row: a key other than RNA and Status 0 each give noGuide, Status 1
        // gives hasAuth, and Force 0 with the dialog's cancel button gives later.
        guideRna("PRIPRO", "P1001", 1);
        guideRna("RNA", "{\"Status\":0}", 1);
        guideRna("RNA", "{\"Status\":1}", 1);
        guideRna("RNA", "{\"Status\":2,\"Force\":0}", 1);
        clickDialog("tv_dialog_cancel");
        assertEquals("[noGuide, noGuide, hasAuth, later]", events.toString());
        // None of the four started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anInterruptedAlbumPermissionRequestKeepsTheChooserOpen() throws Exception {
        guideRna("RNA", FORCED, 0);
        NameAuthActivity a = started();
        view(a, "name_auth_card_front_pic_iv").performClick();
        view(a, "name_auth_take_photo_album").performClick();
        // Choosing the album asks for a permission with request code 111; the result is then fed
        // back with empty arrays, as when the request is interrupted.
        assertEquals(111, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(111, new String[0], new int[0]);
        // No dialog follows and the picture source chooser stays visible.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, view(a, "name_auth_select_pic_source_area").getVisibility());
    }

    @Test
    public void anAlbumPickTheGalleryHasNoRowForLeavesTheCardSideEmpty() throws Exception {
        // Registers EmptyAlbum under the album.test authority, so the picked uri below resolves to
        // an empty cursor.
        Robolectric.setupContentProvider(EmptyAlbum.class, "album.test");
        guideRna("RNA", FORCED, 0);
        NameAuthActivity a = started();
        view(a, "name_auth_card_front_pic_iv").performClick();
        // An OK result for request code 101 whose uri has no row leaves the front card tip visible
        // and the screen open.
        a.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album.test/7")));
        assertEquals(View.VISIBLE, view(a, "name_auth_card_front_pic_tip").getVisibility());
        assertFalse(a.isFinishing());
    }
}
