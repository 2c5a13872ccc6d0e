package com.jieli.bluetooth.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Small checks shared by the RCSP library: null checks, the Bluetooth connect permission and the
 * application context the library was started with.
 */
public final class CommonUtil {
    private static Context mainContext;

    private CommonUtil() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /** Before Android 12 no runtime permission guards Bluetooth connections. */
    public static boolean checkHasConnectPermission(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setMainContext(Context context) {
        mainContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getMainContext() {
        return mainContext;
    }
}
