package uuid;

import java.util.UUID;

/**
 * GATT UUIDs: uuid is the client characteristic configuration descriptor that turns
 * notifications on; DEFAULT is the service of the headset's command channel.
 */
public final class CccdUuid {
    public static final UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DEFAULT = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");

    private CccdUuid() {
    }
}
