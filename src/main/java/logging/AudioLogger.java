package logging;

/**
 * Log helper of the OTA library under its short names: each line is the tag, the method and the
 * message, written through util.AudioLogger at the level the name gives.
 */
public final class AudioLogger extends util.AudioLogger {
    private AudioLogger() {
    }

    public static void d(String tag, String method, String message) {
        debug(tag, method, message);
    }

    public static void i(String tag, String method, String message) {
        info(tag, method, message);
    }

    public static void w(String tag, String method, String message) {
        warn(tag, method, message);
    }

    public static void e(String tag, String method, String message) {
        error(tag, method, message);
    }

    public static void logEvent(String tag, String event, String message) {
        info(tag, event, message);
    }

    public static void logMethod(String tag, String method, String message) {
        warn(tag, method, message);
    }

    public static void log(String tag, String method, String message) {
        info(tag, method, message);
    }
}
