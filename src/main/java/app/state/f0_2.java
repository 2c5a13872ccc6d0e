package app.state;

/**
 * A pending permission request: the fragment that made it (a) and its request code (b).
 */
public final class f0_2 {
    public final String a;
    public final int b;

    public f0_2(String a, int b) {
        this.a = a;
        this.b = b;
    }
}
