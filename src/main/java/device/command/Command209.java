/*
 * Packet with opcode 209 that carries an IntBytesParam and is named by its simple class name.
 */
package device.command;

import command.IntBytesParam;

import voice.BasePacket;

public final class Command209 extends BasePacket {
    public Command209(IntBytesParam cmdArgs) {
        super(209, Command209.class.getSimpleName(), cmdArgs);
    }

}
