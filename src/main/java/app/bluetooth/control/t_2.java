package app.bluetooth.control;

/**
 * A system channel of the engine: d is the handler its messages go to, or null.
 */
public final class t_2 {
    public Object d;
}
