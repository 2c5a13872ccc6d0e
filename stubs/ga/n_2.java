package ga;

/*
 * Stand-in for the UI engine's method call (the engine is not rebuilt): a is the method name, b
 * its arguments.
 */
public class n_2 {
    public final String a;
    public final Object b;

    public n_2(String a, Object b) {
        this.a = a;
        this.b = b;
    }
}
