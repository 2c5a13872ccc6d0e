package control;

import command.ByteTripleParam;

import voice.BasePacket;

/**
 * Opcode 4; the name comes from the class name.
 */
public final class Command4 extends BasePacket {
    public Command4(ByteTripleParam param) {
        super(4, Command4.class.getSimpleName(), param);
    }
}
