package resolver;

/**
 * An error handed to a callback, with its code.
 */
public class CallbackError extends Exception {
    public final int code;

    public CallbackError(int code, String message) {
        super(message);
        this.code = code;
    }
}
