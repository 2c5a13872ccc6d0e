/*
 * Shared constants: ten EQ band values, each roughly double the last from 31 up to 16000, and
 * UUIDs written in the Bluetooth base UUID form from 16-bit short IDs. The AE00 service pairs with
 * the AE01 and AE02 characteristics, followed by three further service IDs.
 */
package app.bluetooth.uuid;

import java.util.UUID;

public abstract class BleUuids {
    public static final int[] EQ_FREQUENCIES = {31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    public static final UUID SERVICE_AE00 = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_AE01 = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_AE02 = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    private static final UUID CHAR_FE01 = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_111E = UUID.fromString("0000111e-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_110B = UUID.fromString("0000110b-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_1101 = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
}
