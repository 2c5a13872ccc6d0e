package ga;

/*
 * Stand-in for the UI engine's method-call result interface (the engine is not rebuilt): c answers
 * a value, a an error (code, message, details), b "not implemented".
 */
public interface p {
    void a(String code, String message, Object details);

    void b();

    void c(Object result);
}
