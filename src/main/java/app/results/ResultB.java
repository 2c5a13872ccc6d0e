package app.results;

/**
 * A result reported by a device, handed on as it came.
 */
public class ResultB {
}
