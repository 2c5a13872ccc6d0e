package app.status;

/**
 * A second status report of a device, handed on as it came.
 */
public class StatusB {
}
