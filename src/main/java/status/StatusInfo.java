package status;

/**
 * Status information of a device, handed on as it came.
 */
public class StatusInfo {
}
