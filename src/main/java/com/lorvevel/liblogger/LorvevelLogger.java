package com.lorvevel.liblogger;

import android.util.Log;

/**
 * The SDK's logger: one shared instance that writes tagged lines to the Android log.
 */
public class LorvevelLogger {
    private static final LorvevelLogger INSTANCE = new LorvevelLogger("LorvevelSDK");

    private final String name;

    LorvevelLogger(String name) {
        this.name = name;
    }

    public static LorvevelLogger getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void e(Throwable t) {
        Log.e(name, String.valueOf(t.getMessage()), t);
    }
}
