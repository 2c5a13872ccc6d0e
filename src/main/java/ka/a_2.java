package ka;

/**
 * The content sensitivity of the engine's view: a reads it, b sets it.
 */
public interface a_2 {
    int a();

    void b(int sensitivity);
}
