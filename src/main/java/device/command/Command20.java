/*
 * Packet with opcode 20 that carries a TypedIntParam and is named by its simple class name.
 */
package device.command;

import command.TypedIntParam;

import voice.BasePacket;

public final class Command20 extends BasePacket {

    public Command20(TypedIntParam cmdArgs) {
        super(20, Command20.class.getSimpleName(), cmdArgs);
    }

}
