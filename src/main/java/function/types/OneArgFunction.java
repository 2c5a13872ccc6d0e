package function.types;

import kotlin.Function;

/**
 * Takes one untyped argument and returns an untyped Object result.
 */
public interface OneArgFunction extends Function {
    Object invoke(Object arg);
}
