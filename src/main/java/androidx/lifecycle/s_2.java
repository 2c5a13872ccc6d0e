package androidx.lifecycle;

/**
 * A lifecycle observer told of every event with its source.
 */
public interface s_2 extends t_2 {
    void a(u_2 source, n_2 event);
}
