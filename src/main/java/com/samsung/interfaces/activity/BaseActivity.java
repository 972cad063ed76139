package com.samsung.interfaces.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.ToastUtils;

/**
 * Base of the SDK's screens. The saved state carries "isCreated", so a screen the system rebuilds
 * after its process died can close itself instead of running without the payment session.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldShowLoading()) {
            setContentView(ResourceHelper.getLayout(this, "ipay_loading_dialog"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCreated", true);
    }

    /**
     * Android 8.0 throws when a translucent screen asks for a fixed orientation; screens that
     * return true here skip the request there.
     */
    protected boolean isOreoOrAbove() {
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (isOreoOrAbove()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /** Whether the screen shows the loading layout while it has nothing else to show. */
    protected boolean shouldShowLoading() {
        return false;
    }

    public void showToastAtCenter(String msg) {
        ToastUtils.showCentered(this, msg);
    }

    public void closedSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
