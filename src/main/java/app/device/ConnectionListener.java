package app.device;

/**
 * Told each connection status of the Lorvevel connector: 1001 waiting to be connectable, 1012
 * ready, 1021 disconnecting, 1022 disconnected, 1031 link error, 1032 chip or device type not
 * read, 1033 wrong role.
 */
public interface ConnectionListener {
    void onConnectionStatusChanged(int status);
}
