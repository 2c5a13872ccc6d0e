package link;

/**
 * Transport asked of connectGatt; the value is BluetoothDevice's TRANSPORT_ constant.
 */
public enum ConnectionMode {
    AUTO(0),
    LE(2);

    private final int value;

    ConnectionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
