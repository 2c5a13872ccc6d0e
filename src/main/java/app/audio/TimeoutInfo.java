package app.audio;

/**
 * Timeout information of a device, handed on as it came.
 */
public class TimeoutInfo {
}
