package app.restore;

/**
 * Marks a class that is created again, by its no-argument constructor, when its component is
 * recreated.
 */
public interface Recreatable {
}
