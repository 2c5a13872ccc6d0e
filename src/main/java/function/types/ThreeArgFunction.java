package function.types;

import kotlin.Function;

public interface ThreeArgFunction extends Function {
    /**
     * Unlike its siblings, the method here is named apply, not invoke.
     */
    Object apply(Object arg1, Object arg2, Object arg3);
}
