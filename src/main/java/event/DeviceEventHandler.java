package event;

import java.lang.reflect.Field;

/**
 * Holder of the reflected field the list auto-scroll reads, looked up once.
 */
public final class DeviceEventHandler {
    public static Field cachedField;

    private DeviceEventHandler() {
    }
}
