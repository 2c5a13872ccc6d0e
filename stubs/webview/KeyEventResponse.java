package webview;

/*
 * Stand-in for the engine's key-event response: the handler told whether the engine side handled
 * a key event.
 */
public final class KeyEventResponse {
    public final Object responseHandler;

    public KeyEventResponse(Object responseHandler) {
        this.responseHandler = responseHandler;
    }
}
