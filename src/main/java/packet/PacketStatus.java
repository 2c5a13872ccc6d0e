package packet;

/**
 * Where a queued packet stands: not sent yet (or refused), sent and waiting, answered, failed.
 */
public enum PacketStatus {
    NotSend,
    Sent,
    Success,
    Error
}
