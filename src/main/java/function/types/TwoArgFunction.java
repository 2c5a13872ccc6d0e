package function.types;

import kotlin.Function;

public interface TwoArgFunction extends Function {
    /**
     * Takes two untyped arguments and returns an untyped Object result.
     */
    Object invoke(Object arg1, Object arg2);
}
