package buffer;

import java.util.ArrayList;

/**
 * The last maxSize records of a state machine. Once full, each new record overwrites the oldest
 * one, and count keeps the number ever added.
 */
public final class RingBuffer {
    public final ArrayList items = new ArrayList();
    public final int maxSize;
    public int oldestIndex;
    public int count;

    public RingBuffer(int maxSize) {
        this.maxSize = maxSize;
    }

    public final synchronized void add(Object item) {
        count++;
        if (items.size() < maxSize) {
            items.add(item);
            return;
        }
        items.set(oldestIndex, item);
        oldestIndex = (oldestIndex + 1) % maxSize;
    }
}
