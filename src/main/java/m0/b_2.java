package m0;

/**
 * The completer handed to a resolver (c_2): the resolver keeps it to finish its future later.
 */
public final class b_2 {
}
