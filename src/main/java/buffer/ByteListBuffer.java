package buffer;

import java.util.ArrayList;

/**
 * Ordered list of byte chunks, bounded by a capacity in chunks. Callers lock it themselves.
 */
public final class ByteListBuffer {
    public final int capacity;
    public final ArrayList<byte[]> items = new ArrayList<>();

    public ByteListBuffer(int capacity) {
        this.capacity = capacity;
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public Object remove(int index) {
        return items.remove(index);
    }

    /**
     * Returns false and keeps the buffer as it is when it already holds capacity chunks.
     */
    public boolean add(byte[] chunk) {
        if (items.size() >= capacity) {
            return false;
        }
        return items.add(chunk);
    }

    public void clear() {
        items.clear();
    }
}
