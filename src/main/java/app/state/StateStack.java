package app.state;

/**
 * Feature state of a device, handed on as it came.
 */
public class StateStack {
}
