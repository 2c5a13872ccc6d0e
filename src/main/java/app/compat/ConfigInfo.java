package app.compat;

/**
 * Configuration (status) information of a device, handed on as it came.
 */
public class ConfigInfo {
}
