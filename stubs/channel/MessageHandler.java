package channel;

import android.support.v4.media.session.n_2;

/*
 * Stand-in for the UI engine's message-channel handler interface (the engine is not rebuilt). The
 * answer goes back through the reply object's p(answer).
 */
public interface MessageHandler {
    void onMessage(Object message, n_2 reply);
}
