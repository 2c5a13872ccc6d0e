/*
 * Packet with opcode 8 that carries a TaggedDataParam and is named by its simple class name.
 */
package device.command;

import command.TaggedDataParam;

import voice.BasePacket;

public final class Command8 extends BasePacket {
    public Command8(TaggedDataParam cmdArgs) {
        super(8, Command8.class.getSimpleName(), cmdArgs);
    }

}
