package app.lazy;

/**
 * A value computed on first use: getValue returns it, computing it once if needed.
 */
public interface c_2 {
    Object getValue();
}
