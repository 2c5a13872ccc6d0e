package logging;

/**
 * Log helper of the OTA library under its short names: each line is the tag, the method and the
 * message, written through util.AudioLogger at the level the name gives.
 */
public final class AudioLogger {
    private AudioLogger() {
    }

    public static void log(int priority, String tag, String message) {
        util.AudioLogger.log(priority, tag, message);
    }

    public static void d(String tag, String method, String message) {
        util.AudioLogger.debug(tag, method, message);
    }

    public static void i(String tag, String method, String message) {
        util.AudioLogger.info(tag, method, message);
    }

    public static void w(String tag, String method, String message) {
        util.AudioLogger.warn(tag, method, message);
    }

    public static void debug(String tag, String method, String message) {
        util.AudioLogger.debug(tag, method, message);
    }

    public static void error(String tag, String method, String message) {
        util.AudioLogger.error(tag, method, message);
    }

    public static void logEvent(String tag, String event, String message) {
        util.AudioLogger.info(tag, event, message);
    }

    public static void logMethod(String tag, String method, String message) {
        util.AudioLogger.warn(tag, method, message);
    }

    public static void e(String tag, String method, String message) {
        util.AudioLogger.error(tag, method, message);
    }

    public static void log(String tag, String method, String message) {
        util.AudioLogger.info(tag, method, message);
    }
}
