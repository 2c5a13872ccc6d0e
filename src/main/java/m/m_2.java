package m;

/**
 * Marks a menu listener; it declares no members of its own.
 */
public interface m_2 {
}
