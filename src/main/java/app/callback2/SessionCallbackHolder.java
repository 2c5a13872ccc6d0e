/*
 * Builds its superclass from the constant 26, the event sink and a new AlwaysTrueHandler.
 */
package app.callback2;

public final class SessionCallbackHolder extends android.support.v4.media.session.n_2 {
    public SessionCallbackHolder(EventSink eventSink) {
        super(26, eventSink, new AlwaysTrueHandler());
    }
}
