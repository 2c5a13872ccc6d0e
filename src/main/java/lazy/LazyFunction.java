package lazy;

/**
 * A function value: the base of the function types.
 */
public interface LazyFunction<R> extends kotlin.Function<R> {
}
