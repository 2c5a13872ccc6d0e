package control;

import command.ValueParam;

import voice.BasePacket;

/**
 * Opcode 5; the name comes from the class name.
 */
public final class Command5 extends BasePacket {
    public Command5(ValueParam param) {
        super(5, Command5.class.getSimpleName(), param);
    }
}
