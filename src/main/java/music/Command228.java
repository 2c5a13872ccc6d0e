package music;

import voice.SimpleResponse;

/**
 * Opcode 228 without a parameter; the name comes from the class name.
 */
public final class Command228 extends SimpleResponse {
    public Command228() {
        super(228, Command228.class.getSimpleName(), 3);
    }
}
