package music;

import command.TypedIntParam;

import voice.BasePacket;

/**
 * Opcode 231; the name comes from the class name.
 */
public final class Command231 extends BasePacket {
    public Command231(TypedIntParam param) {
        super(231, Command231.class.getSimpleName(), param);
    }
}
