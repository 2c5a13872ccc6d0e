/*
 * Untyped one-argument function: invoke takes an Object and returns an Object.
 */
package function.types;

import lazy.LazyFunction;

public interface OneArgFunction extends LazyFunction {
    Object invoke(Object arg);
}
