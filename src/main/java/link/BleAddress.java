package link;

import java.util.UUID;

import transport.TransportType;
import uuid.CccdUuid;

/**
 * A headset reached over GATT: the command service with its write (tx) and notify (rx)
 * characteristics, the transport asked of connectGatt and the MTU requested. Chunks are the MTU
 * less the 3-byte ATT header until the MTU is raised.
 */
public final class BleAddress extends LinkAddress {
    public static final UUID TX_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID RX_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    public UUID serviceUuid = CccdUuid.DEFAULT;
    public UUID txUuid = TX_UUID;
    public UUID rxUuid = RX_UUID;
    public ConnectionMode connectionMode = ConnectionMode.LE;
    public int mtu = 517;

    public BleAddress(String address) {
        super(address, TransportType.GATT_LE, 20);
    }

    /** The related (LE audio) address, as the profile listener reads it. */
    public String getAltAddress() {
        return relatedAddress;
    }
}
