/*
 * Untyped two-argument function: invoke takes two Objects and returns an Object.
 */
package function.types;

import lazy.LazyFunction;

public interface TwoArgFunction extends LazyFunction {
    Object invoke(Object arg1, Object arg2);
}
