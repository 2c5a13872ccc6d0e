package app.state;

/**
 * Marks the owner whose state is kept when it stops.
 */
public interface StateHolder {
}
