package i9;

import java.nio.ByteBuffer;

import ga.e_2;
import ga.l_2;
import sb.b_2;

/*
 * Stand-in for the UI engine's messenger core (the engine is not rebuilt): c sets a channel's
 * handler on a task queue, g sends a message to the engine side, m makes a task queue.
 * messaging.BinaryMessenger implements it.
 */
public interface d_2 {
    void c(String channel, ga.d_2 handler, b_2 taskQueue);

    void g(String channel, ByteBuffer message, e_2 reply);

    b_2 m(l_2 options);
}
