package statemachine;

import java.util.Vector;

/**
 * The last maxSize messages the machine handled, kept for its log.
 */
public final class RecordBuffer {
    public final int kind;
    public Vector<String> records;
    public int maxSize;
    public int count;

    public RecordBuffer(int kind) {
        this.kind = kind;
    }

    public synchronized void add(String record) {
        count++;
        if (records.size() >= maxSize) {
            records.remove(0);
        }
        records.add(record);
    }
}
