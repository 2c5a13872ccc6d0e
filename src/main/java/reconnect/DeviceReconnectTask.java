/*
 * Always-empty, read-only list: size is zero and get throws for every index.
 */
package reconnect;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The empty list of display features.
 */
public final class DeviceReconnectTask extends AbstractList<Object> implements RandomAccess {
    public static final DeviceReconnectTask INSTANCE = new DeviceReconnectTask();

    private DeviceReconnectTask() {
    }

    @Override
    public Object get(int index) {
        // Every index, including 0, is out of range, since size returns 0.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
