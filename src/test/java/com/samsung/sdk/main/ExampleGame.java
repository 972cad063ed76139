/*
 * A runnable walk-through of the SDK as a game uses it. GameActivity puts four buttons in one
 * vertical layout, each calling one SDK entry point with callbacks that go through say, and run
 * clicks them by index in order: pay, sign in, login notice, quit, all against one StandInServer.
 * run follows each screen the SDK opens by rebuilding started Intents as activities or by finding
 * the latest dialog, and uses await to pump the main looper while replies arrive. said is static,
 * so run records its size before the sign-in to know when a new callback has come.
 */
package com.samsung.sdk.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.interfaces.authentactor.LoginBean;
import com.samsung.interfaces.callback.ILoginResultCallback;
import com.samsung.sdk.main.sasdk.ResponseReceiverActivity;
import com.samsung.sdk.notice.SamsungNoticeSdk;
import com.samsung.sdk.notice.ui.dialog.LoginNoticeDialog;
import com.samsung.standin.StandInServer;
import com.samsung.ui.activity.PayHubActivity;
import com.samsung.ui.resource.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The example: a game screen that calls the SDK the way a game does, run under Robolectric
 * against the stand-in server; it prints what the SDK hands back. Not a test (no *Test name):
 * run it with {@code mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** What the SDK handed back, in order. */
    static final List<String> said = new ArrayList<>();

    /**
     * Prints for whoever runs the example and also records the text, so run can wait for the list
     * to grow.
     */
    static void say(String text) {
        System.out.println(text);
        said.add(text);
    }

    /** The game's screen: one button per SDK call. */
    public static class GameActivity extends Activity {
        /**
         * Children are added in the order of the button calls, which run relies on when it clicks
         * getChildAt(0) to getChildAt(3).
         */
        LinearLayout buttons;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            buttons = new LinearLayout(this);
            buttons.setOrientation(LinearLayout.VERTICAL);
            // The order's Price of 1234 is shown by the cashier as 12.34.
            button("Buy Gold pack (12.34)", v -> SdkMainBegsession.getInstance().startPay(this, "3001",
                    "example-client", "{\"GName\":\"Gold pack\",\"Price\":1234}",
                    (code, sign, info) -> say("SDK pay result: " + code + " " + info)));
            button("Sign in", v -> {
                LoginBean bean = new LoginBean();
                bean.setClient_ID("example-client");
                bean.setClient_Secret("example-secret");
                bean.setSign("example-sign");
                bean.setDirect(true);
                bean.setOAuthType(1);
                SdkMainAccount.getInstance().samLogin(this, "3001", bean, new ILoginResultCallback() {
                    public void onSuccess(String token, Map<String, String> info) {
                        say("SDK login: token " + token + " " + info);
                    }

                    public void onFaild(String code, String msg) {
                        say("SDK login failed: " + code + " " + msg);
                    }

                    public void onCanceled() {
                        say("SDK login cancelled");
                    }
                });
            });
            button("Notices", v -> SamsungNoticeSdk.showLoginNotice(this, "1001", "example-sign",
                    (code, msg) -> say("SDK login notice: " + code + " " + msg)));
            button("Quit", v -> SamsungNoticeSdk.showQuitNotice(this,
                    (code, msg) -> say("SDK quit notice: " + code + " " + msg)));
            setContentView(buttons);
        }

        private void button(String text, View.OnClickListener onClick) {
            Button b = new Button(this);
            b.setText(text);
            b.setOnClickListener(onClick);
            buttons.addView(b);
        }
    }

    /**
     * The same pumping loop as the tests' waitFor, about 10 seconds at most, but it returns the
     * last check so run can skip a step whose screen never appeared.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The player taps the button with this word in the showing dialog. */
    private static boolean tap(View v, String word) {
        // contentEquals compares the text as a CharSequence, so styled text matches the plain
        // word.
        if (v instanceof TextView && word.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        // Searches depth-first; the first matching TextView is clicked and the search stops.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), word)) {
                return true;
            }
        }
        return false;
    }

    private static void tap(String word) {
        // Searches the whole window of the latest dialog, then idles so the click's effects have
        // run before the next step.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0).useForSdk();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        game.buttons.getChildAt(0).performClick();
        // If no cashier starts within the wait, run skips the payment and goes on to sign-in.
        if (await(() -> shadowOf(game).peekNextStartedActivity() != null)) {
            PayHubActivity hub = Robolectric.buildActivity(PayHubActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            TextView name = hub.findViewById(ResourceHelper.getId(hub, "tv_wares_name_aipay"));
            TextView price = hub.findViewById(ResourceHelper.getId(hub, "tv_price_aipay"));
            System.out.println("Cashier open: " + name.getText() + " " + price.getText() + "; the player cancels");
            // Back opens the cancel confirmation, whose confirm button is found by its literal
            // text.
            hub.onBackPressed();
            tap("确认");
        }

        // Sign-in: the account screen starts the sign-in service, whose page redirects back.
        game.buttons.getChildAt(1).performClick();
        // Only create is run, which is enough for the account activity to start the redirect read
        // on the next line.
        Robolectric.buildActivity(SamsungAccountActivity.class, shadowOf(game).getNextStartedActivity()).create();
        Intent redirect = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(ResponseReceiverActivity.class, redirect).create();
        // The size is taken before waiting, so only a callback that comes after the redirect ends
        // the wait.
        int n = said.size();
        await(() -> said.size() > n);

        game.buttons.getChildAt(2).performClick();
        if (await(() -> ShadowDialog.getLatestDialog() instanceof LoginNoticeDialog)) {
            System.out.println("Login notice shown; the player closes it");
            ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(game, "dialog_title_close")).performClick();
        }
        Thread.sleep(600); // the SDK drops a notice call within 500 ms of the last
        game.buttons.getChildAt(3).performClick();
        System.out.println("Quit dialog shown; the player quits");
        // The quit button is found by its localized text rather than by an id.
        tap(ResourceHelper.getString(game, "samsung_notice_quit_game"));
        server.stop();
    }
}
