package music;

import voice.SimpleResponse;

/**
 * Opcode 225 without a parameter; the name comes from the class name.
 */
public final class Command225 extends SimpleResponse {
    public Command225() {
        super(225, Command225.class.getSimpleName(), 3);
    }
}
