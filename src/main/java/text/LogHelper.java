package text;

/**
 * Log line builders.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /** prefix, then part, then label, then the value. */
    public static String buildMessage(StringBuilder prefix, String part, String label, int value) {
        return prefix.append(part).append(label).append(value).toString();
    }
}
