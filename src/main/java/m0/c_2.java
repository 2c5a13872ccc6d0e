package m0;

/**
 * Attaches a completer to the work that will finish a future; returns a tag that describes it.
 */
public interface c_2 {
    Object j(b_2 completer);
}
