package m9;

/**
 * The connection states of a headset manager.
 */
public enum a_2 {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    CONNECTED_WRONG_ROLE,
    ERROR
}
