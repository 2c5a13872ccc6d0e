package androidx.lifecycle;

/**
 * Receives each new value of a b0_2.
 */
public interface c0_2 {
    void a(Object value);
}
