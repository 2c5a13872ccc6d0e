package app.audio;

/**
 * Timeout information of a device, handed on as it came; type 1 marks a PrimaryEvent.
 */
public class TimeoutInfo {
    public int type;
}
