/*
 * Packet with opcode 241 that carries a TypedIntParam and is named by its simple class name.
 */
package device.command;

import command.TypedIntParam;

import voice.BasePacket;

public final class Command241 extends BasePacket {
    public Command241(TypedIntParam typedIntParam) {
        super(241, Command241.class.getSimpleName(), typedIntParam);
    }

}
