package ga;

import java.nio.ByteBuffer;

/*
 * Stand-in for the UI engine's binary message handler (the engine is not rebuilt): receives the
 * bytes of one message on a channel and answers through the reply.
 */
public interface d_2 {
    void onMessage(ByteBuffer message, e_2 reply);
}
