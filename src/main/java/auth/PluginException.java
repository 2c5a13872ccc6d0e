package auth;

/**
 * A failure reported to the engine with an error code and message.
 */
public class PluginException extends Exception {
    public final String code;

    public PluginException(String code, String message) {
        super(message);
        this.code = code;
    }
}
