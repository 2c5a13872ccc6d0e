package app.text;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small shared holder: an int and an object. Kind 0 holds an AtomicInteger made from the given
 * value (a player's state); the update manager keeps its battery threshold and next action here.
 */
public final class PooledCharBuffer {
    public int length;
    public Object buffer;

    public PooledCharBuffer(int kind, int value) {
        if (kind == 0) {
            buffer = new AtomicInteger(value);
        }
    }
}
