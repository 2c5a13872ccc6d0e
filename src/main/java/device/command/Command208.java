/*
 * Packet with opcode 208 that carries a TypedIntParam and is named by its simple class name.
 */
package device.command;

import command.TypedIntParam;

import voice.BasePacket;

public final class Command208 extends BasePacket {
    public Command208(TypedIntParam typedIntParam) {
        super(208, Command208.class.getSimpleName(), typedIntParam);
    }
}
