package pigeon;

import auth.PluginException;

/**
 * Turns an exception into the error an engine-side call gets: a PluginException keeps its code,
 * any other becomes "unknown" with its message.
 */
public final class PigeonErrors {
    private PigeonErrors() {
    }

    public static PluginException wrap(Exception e) {
        if (e instanceof PluginException) {
            return (PluginException) e;
        }
        return new PluginException("unknown", e.getMessage());
    }
}
