package ga;

/*
 * Stand-in for the UI engine's method-call result interface (the engine is not rebuilt): c answers
 * a value, a an error (details, code, message, in the order its callers give them), b "not implemented".
 */
public interface p {
    void a(Object details, String code, String message);

    void b();

    void c(Object result);
}
