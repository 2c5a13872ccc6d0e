/*
 * Marker interface extending LazyFunction; it declares no methods of its own.
 */
package function.types;

import lazy.LazyFunction;

public interface FunctionTypeSierra extends LazyFunction {
}
