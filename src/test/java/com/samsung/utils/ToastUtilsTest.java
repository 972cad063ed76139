/*
 * Checks that ToastUtils reuses one Toast for show and showCentered, changing only its text. Also
 * checks that PaySdkCode.getCode maps result strings to pay codes, with null giving the failure
 * code.
 */
package com.samsung.utils;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import com.samsung.interfaces.paycode.PaySdkCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void oneToastIsReusedForEachMessage() {
        ToastUtils.show(RuntimeEnvironment.getApplication(), "first");
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.showCentered(RuntimeEnvironment.getApplication(), "second");
        // The same Toast object is still the latest, so the second message replaced the first's
        // text instead of making a new toast.
        assertEquals(first, ShadowToast.getLatestToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultStringsMapToTheirCodes() {
        assertEquals(PaySdkCode.MSG_PAY_SUCCESS, PaySdkCode.getCode("PAY_OK"));
        assertEquals(PaySdkCode.MSG_PAY_WAIT, PaySdkCode.getCode("WAIT"));
        assertEquals(PaySdkCode.MSG_PAY_FAILED, PaySdkCode.getCode(null));
    }
}
