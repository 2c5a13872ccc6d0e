package link;

import java.util.UUID;

import transport.TransportType;

/**
 * A headset reached over an RFCOMM socket on the serial port profile.
 */
public final class SppAddress extends LinkAddress {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public SppAddress(String address) {
        super(address, TransportType.SPP, 1024);
    }
}
