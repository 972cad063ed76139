package com.samsung.interfaces.authentactor;

import android.content.Context;

import com.samsung.interfaces.network.protocol.schemas.UserSchema;

/**
 * Keeps the accounts the server reports in the SDK's preferences, login name by user id, so a
 * later sign-in on this device can offer them. destroy() ends the session's instance; the saved
 * accounts stay.
 */
public class AccountCacheHelper {
    private static AccountCacheHelper instance;

    public static synchronized AccountCacheHelper getInstance() {
        if (instance == null) {
            instance = new AccountCacheHelper();
        }
        return instance;
    }

    public void addOrUpdateAccount(Context context, UserSchema user) {
        context.getSharedPreferences("ipay_accounts", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(user.UID), user.lName).apply();
    }

    public void destroy() {
        instance = null;
    }
}
