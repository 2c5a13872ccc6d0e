package ga;

import java.nio.ByteBuffer;

/*
 * Stand-in for the UI engine's binary reply (the engine is not rebuilt): takes the answer to one
 * message; null bytes mean no answer.
 */
public interface e_2 {
    void reply(ByteBuffer reply);
}
