package music;

import voice.SimpleResponse;

/**
 * Opcode 227 without a parameter; the name comes from the class name.
 */
public final class Command227 extends SimpleResponse {
    public Command227() {
        super(227, Command227.class.getSimpleName(), 3);
    }
}
