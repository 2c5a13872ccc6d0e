package ga;

import java.nio.ByteBuffer;

/*
 * Stand-in for the UI engine's message codec interface (the engine is not rebuilt): turns a message
 * into the bytes a channel carries and back.
 */
public interface m_2<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
