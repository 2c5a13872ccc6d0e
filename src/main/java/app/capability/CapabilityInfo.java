package app.capability;

/**
 * Capabilities of a device, handed on as they came.
 */
public class CapabilityInfo {
}
