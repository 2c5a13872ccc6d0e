package ga;

import java.nio.ByteBuffer;

/*
 * Stand-in for the UI engine's binary messenger interface (the engine is not rebuilt):
 * b / c register (or, with null, remove) the handler of a channel, g / o send a message to the
 * engine side, m makes a task queue.
 */
public interface f_2 {
    void b(String channel, d_2 handler);

    void c(String channel, d_2 handler, sb.b_2 taskQueue);

    void g(String channel, ByteBuffer message, e_2 reply);

    sb.b_2 m(l_2 options);

    void o(String channel, ByteBuffer message);
}
