package app.tags;

/**
 * A state tag of a device, handed on as it came.
 */
public class StateTag {
}
