package com.jieli.bluetooth.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logger of the RCSP library: forwards to android.util.Log while logging is on, and remembers
 * whether logs are meant to be saved to a file.
 */
public final class JL_Log {
    private static volatile boolean isLog = true;
    private static volatile boolean isSaveLogFile;

    private JL_Log() {
    }

    public static void configureLog(Context context, boolean log, boolean saveLogFile) {
        isLog = log;
        isSaveLogFile = saveLogFile;
    }

    public static boolean getSaveLogFile() {
        return isSaveLogFile;
    }

    public static void d(String tag, String msg) {
        if (isLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLog) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isLog) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isLog) Log.e(tag, String.valueOf(msg));
    }
}
