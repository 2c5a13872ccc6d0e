package util;

import android.util.Log;

/**
 * Log helper of the OTA library: a level (Android's Log priorities) or a named level, a tag, the
 * method and the message.
 */
public class AudioLogger {
    protected AudioLogger() {
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void debug(String tag, String method, String message) {
        log(Log.DEBUG, tag, method + ": " + message);
    }

    public static void info(String tag, String method, String message) {
        log(Log.INFO, tag, method + ": " + message);
    }

    public static void warn(String tag, String method, String message) {
        log(Log.WARN, tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message) {
        log(Log.ERROR, tag, method + ": " + message);
    }

    public static void verbose(String tag, String method, String message) {
        log(Log.VERBOSE, tag, method + ": " + message);
    }
}
