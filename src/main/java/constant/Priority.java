package constant;

/**
 * Queue of the transmit scheduler a packet goes to.
 */
public enum Priority {
    High,
    Middle,
    Low
}
