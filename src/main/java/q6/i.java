package q6;

/**
 * A future that its owner finishes from outside, with a value or a failure.
 */
public final class i extends s.i {
}
