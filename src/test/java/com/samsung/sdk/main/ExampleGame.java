package com.samsung.sdk.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.standin.StandInServer;
import com.samsung.ui.activity.PayHubActivity;
import com.samsung.ui.resource.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: a game screen that calls the SDK the way a game does, run under Robolectric
 * against the stand-in server; it prints what the SDK hands back. Not a test (no *Test name):
 * run it with {@code mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's screen: one button per SDK call. */
    public static class GameActivity extends Activity {
        LinearLayout buttons;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            buttons = new LinearLayout(this);
            buttons.setOrientation(LinearLayout.VERTICAL);
            Button pay = new Button(this);
            pay.setText("Buy Gold pack (12.34)");
            pay.setOnClickListener(v -> SdkMainBegsession.getInstance().startPay(this, "3001",
                    "example-client", "{\"GName\":\"Gold pack\",\"Price\":1234}",
                    (code, sign, info) -> System.out.println("SDK pay result: " + code + " " + info)));
            buttons.addView(pay);
            setContentView(buttons);
        }
    }

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0).useForSdk();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.buttons.getChildAt(0).performClick();
        Intent cashier = null;
        for (int i = 0; i < 500 && cashier == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            cashier = shadowOf(game).getNextStartedActivity();
        }
        if (cashier != null) {
            PayHubActivity hub = Robolectric.buildActivity(PayHubActivity.class, cashier).setup().get();
            TextView name = hub.findViewById(ResourceHelper.getId(hub, "tv_wares_name_aipay"));
            TextView price = hub.findViewById(ResourceHelper.getId(hub, "tv_price_aipay"));
            System.out.println("Cashier open: " + name.getText() + " " + price.getText() + "; the player cancels");
            hub.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(hub, "tv_dialog_confirm")).performClick();
        }
        server.stop();
    }
}
