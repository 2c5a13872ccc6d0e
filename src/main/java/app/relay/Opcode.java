package app.relay;

/**
 * Holds a single opcode byte.
 */
public final class Opcode {
    /**
     * The code is set once in the constructor and never changes.
     */
    public final byte code;

    public Opcode(byte code) {
        this.code = code;
    }
}
