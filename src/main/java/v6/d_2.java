package v6;

/**
 * The plugin that the method-call handler of kind 4 serves; the calls it takes need no answer.
 */
public final class d_2 {
}
