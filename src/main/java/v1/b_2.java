package v1;

/**
 * Takes the window layout info that a listener receives.
 */
public interface b_2 {
    void a(Object info);
}
