package collection;

import java.util.HashMap;

/**
 * A map built with room for the given number of entries.
 */
public class CapacityMap extends HashMap<Object, Object> {
    public CapacityMap(int capacity) {
        super(capacity);
    }
}
