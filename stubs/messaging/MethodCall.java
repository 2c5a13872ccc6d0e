package messaging;

import ga.n_2;

/*
 * Stand-in for the UI engine's method call (the engine is not rebuilt): a method name and its
 * arguments.
 */
public final class MethodCall extends n_2 {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        super(method, arguments);
        this.method = method;
        this.arguments = arguments;
    }
}
