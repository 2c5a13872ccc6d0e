package m;

/**
 * Marks a menu callback; it declares no members of its own.
 */
public interface z {
}
