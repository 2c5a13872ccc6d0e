package app.values;

/**
 * A handle result of a device, handed on as it came.
 */
public class ResultInfo {
}
