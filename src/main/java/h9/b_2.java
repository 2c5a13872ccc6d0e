package h9;

/**
 * Takes the result of a profile check: a (the connected devices are known) or s (the check
 * failed).
 */
public interface b_2 {
    void a(d_2 checker);

    void s(d_2 checker);
}
