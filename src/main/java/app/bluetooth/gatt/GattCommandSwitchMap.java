/*
 * Maps each GattTaskType ordinal to a fixed case number from 1 to 11, so that a switch on task
 * type can work from these numbers rather than from the enum's ordinals.
 */
package app.bluetooth.gatt;

public abstract class GattCommandSwitchMap {
    /**
     * Sized to the enum's length when the class loads; a slot for any constant not assigned below
     * stays 0, which matches none of the case numbers.
     */
    public static final int[] $SwitchMap$app$bluetooth$gatt$GattTaskType = new int[GattTaskType.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // only leaves its slot at 0 and does not stop the rest from being filled.
        try {
            // For example, if CONNECT has ordinal 0, slot 0 holds 1, and a switch on that slot
            // takes case 1.
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.CONNECT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.INITIALIZE_TXRX.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.DISCONNECT.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.DISCOVER_SERVICES.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.SET_MTU.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.SET_CONNECTION_PRIORITY.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.SET_NOTIFICATION.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.WRITE_CHARACTERISTIC.ordinal()] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.READ_CHARACTERISTIC.ordinal()] = 9;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.WRITE_DESCRIPTOR.ordinal()] = 10;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$app$bluetooth$gatt$GattTaskType[GattTaskType.READ_REMOTE_RSSI.ordinal()] = 11;
        } catch (NoSuchFieldError unused) {
        }
    }
}
