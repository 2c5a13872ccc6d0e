package ga;

import android.support.v4.media.session.n_2;

/*
 * Stand-in for the UI engine's message-channel handler interface as the engine's own channels name
 * it (the engine is not rebuilt): c(message, reply) handles one decoded message.
 */
public interface b_2 {
    void c(Object message, n_2 reply);
}
