package control;

import voice.SimpleResponse;

/**
 * Opcode 210 without a parameter; the name comes from the class name.
 */
public final class Command210 extends SimpleResponse {
    public Command210() {
        super(210, Command210.class.getSimpleName(), 3);
    }
}
