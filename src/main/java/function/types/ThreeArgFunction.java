/*
 * Untyped three-argument function; note its method is named apply, not invoke.
 */
package function.types;

import lazy.LazyFunction;

public interface ThreeArgFunction extends LazyFunction {
    Object apply(Object arg1, Object arg2, Object arg3);
}
