package music;

import voice.SimpleResponse;

/**
 * Opcode 230 without a parameter; the name comes from the class name.
 */
public final class Command230 extends SimpleResponse {
    public Command230() {
        super(230, Command230.class.getSimpleName(), 3);
    }
}
