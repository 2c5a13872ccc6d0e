package e1;

/**
 * Takes the diagnostics (p) and the result code with its details (q) of a profile install.
 */
public interface e_2 {
    void p();

    void q(int code, Object details);
}
