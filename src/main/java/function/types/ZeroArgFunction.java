/*
 * Untyped function with no arguments: invoke returns an Object.
 */
package function.types;

import lazy.LazyFunction;

public interface ZeroArgFunction extends LazyFunction {
    Object invoke();
}
