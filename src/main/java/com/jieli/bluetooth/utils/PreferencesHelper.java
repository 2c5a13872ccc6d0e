/*
 * Reads and writes go through one private preferences file. Each write uses apply(), so it returns
 * before the value reaches disk.
 */
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The RCSP library's own SharedPreferences file (history, BLE/EDR address mapping, SDK types).
 */
public final class PreferencesHelper {
    private static final String PREFS_NAME = "jl_bluetooth_rcsp";

    private PreferencesHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // context must be non-null. Android hands back the same instance for the same file name.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putIntValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
