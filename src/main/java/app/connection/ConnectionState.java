package app.connection;

/**
 * The connection states of a headset link.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    CONNECTED_WRONG_ROLE,
    ERROR
}
