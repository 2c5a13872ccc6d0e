package tracing;

/*
 * Stand-in for androidx.core's trace-section naming (an AAR-only library): a section name is cut
 * to the 127 characters that android.os.Trace takes.
 */
public final class TraceNames {
    private TraceNames() {
    }

    public static String sectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
