package function.types;

import kotlin.Function;

/**
 * Marker subtype of LazyFunction that declares no methods of its own.
 */
public interface FunctionTypeVictor extends Function {
}
