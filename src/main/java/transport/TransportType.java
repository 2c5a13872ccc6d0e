package transport;

/**
 * Bus a link runs on: classic SPP or GATT over LE.
 */
public enum TransportType {
    SPP,
    GATT_LE
}
