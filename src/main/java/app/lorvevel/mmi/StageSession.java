package app.lorvevel.mmi;

/**
 * A device control listening to the AB1562 MMI executor for what the device reports by itself.
 */
public interface StageSession {
    void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name);

    void notifyPairingModeState(byte state);

    void notifyReloadNv(boolean status, byte role);

    void notifyFwVersion(byte role, String version);
}
