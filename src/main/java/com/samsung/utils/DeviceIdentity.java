package com.samsung.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the SDK's preferences, so it stays the same for the
 * life of the installation.
 */
public class DeviceIdentity {

    public static synchronized String getUniqueId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("iapppay_config", Context.MODE_PRIVATE);
        String id = sp.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("unique_id", id).apply();
        }
        return id;
    }
}
