package webview;

/*
 * Stand-in for a webview plugin call to the engine side that waits for its answer: the callback
 * that takes the answer.
 */
public final class PendingCall {
    public final Object callback;

    public PendingCall(Object callback) {
        this.callback = callback;
    }
}
