package report;

/**
 * A report a device sends about itself, passed to the control listeners as it came.
 */
public class DeviceReport {
}
