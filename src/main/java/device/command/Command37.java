/*
 * Packet with opcode 37 that carries a TaggedDataParam and is named by its simple class name.
 */
package device.command;

import command.TaggedDataParam;

import voice.BasePacket;

public final class Command37 extends BasePacket {
    public Command37(TaggedDataParam cmdArgs) {
        super(37, Command37.class.getSimpleName(), cmdArgs);
    }

}
