package function.types;

import kotlin.Function;

/**
 * Its single method takes no arguments and returns an untyped Object.
 */
public interface ZeroArgFunction extends Function {
    Object invoke();
}
