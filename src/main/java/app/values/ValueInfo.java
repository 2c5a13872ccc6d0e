package app.values;

/**
 * Address, headset and mode values of a device, handed on as they came.
 */
public class ValueInfo {
}
