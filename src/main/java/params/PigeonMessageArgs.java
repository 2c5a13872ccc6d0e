package params;

import java.util.Arrays;
import java.util.List;

/**
 * The arguments of a webview callback message, in the order the engine side reads them.
 */
public final class PigeonMessageArgs {
    private PigeonMessageArgs() {
    }

    public static List<Object> of(Object... args) {
        return Arrays.asList(args);
    }
}
