package h8;

/**
 * Binds a command answer to the command manager (a) that sent the command.
 */
public final class b_2 {
    public final j_2 a;

    public b_2(j_2 a) {
        this.a = a;
    }
}
