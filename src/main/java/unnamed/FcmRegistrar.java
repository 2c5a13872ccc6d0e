package unnamed;

import java.util.Iterator;

/**
 * Shared helpers of the audio focus code: a log line builder and the cast failure of a listener
 * set.
 */
public final class FcmRegistrar {
    private FcmRegistrar() {
    }

    public static StringBuilder builderOf(int value, String before, String after) {
        return LogHelper.buildMessage(value, before, after);
    }

    public static ClassCastException castFailure(Iterator iterator) {
        return ElementErrors.forNext(iterator);
    }
}
