/*
 * Checks two utilities under Robolectric. SdkConfig builds its device id from the IMEI the
 * telephony service reports once the phone-state permission is granted. CardNumberFormatter,
 * attached to an EditText, adds a space after a four-digit group and removes it when those digits
 * are deleted.
 */
package com.samsung.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.samsung.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdAndCardNumberTest {

    @Test
    public void theSdkDeviceIdStartsWithThePhonesImei() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        // Clears the private static instance by reflection, so getInstance builds a new config
        // that reads the IMEI set above instead of reusing one made earlier.
        Field config = SdkConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        SdkConfig.getInstance().setContext(app);
        String id = SdkConfig.getInstance().getDeviceId();
        // The id is the assertion message, so a failure prints it.
        assertTrue(id, id.startsWith("861234567890123"));
    }

    @Test
    public void deletingTheDigitsOfAGroupLeavesAnEmptyCardField() {
        EditText card = new EditText(RuntimeEnvironment.getApplication());
        new CardNumberFormatter(card);
        card.setText("6222");
        assertEquals("6222 ", card.getText().toString());
        // Deleting the four digits must also remove the space after them.
        card.getText().delete(0, 4);
        assertEquals("", card.getText().toString());
    }
}
