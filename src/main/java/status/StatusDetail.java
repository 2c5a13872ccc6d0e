package status;

/**
 * Status details of a device, handed on as they came.
 */
public class StatusDetail {
}
