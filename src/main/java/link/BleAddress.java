package link;

import transport.TransportType;

/**
 * A headset reached over GATT on LE; writes are cut to the 20 bytes a default MTU carries.
 */
public final class BleAddress extends LinkAddress {
    public BleAddress(String address) {
        super(address, TransportType.GATT_LE, 20);
    }
}
