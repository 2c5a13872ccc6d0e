package androidx.lifecycle;

/**
 * Marks an object that observes a lifecycle.
 */
public interface t_2 {
}
