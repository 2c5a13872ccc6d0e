package app.status;

/**
 * A status report of a device, handed on as it came.
 */
public class StatusA {
}
