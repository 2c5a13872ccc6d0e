package resolver;

/**
 * Handles a callback's error: returns a result in its place or throws.
 */
public interface ErrorCallback {
    Object rethrowError(CallbackError error) throws Exception;
}
