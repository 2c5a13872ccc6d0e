package unnamed;

/**
 * Shared string helpers of the log and toString code.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /** Appends the value and the closing character and returns the text. */
    public static String appendAndClose(StringBuilder sb, int value, char end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }
}
