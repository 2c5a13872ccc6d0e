package event;

/**
 * Marks a handler that a storage task raises its listeners through; it declares no members of
 * its own.
 */
public interface Listener {
}
