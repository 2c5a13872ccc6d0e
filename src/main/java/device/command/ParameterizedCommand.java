/*
 * Packet built from an opcode, a name and a CommandParam given by the caller, all passed straight
 * to BasePacket.
 */
package device.command;

import voice.BasePacket;
import voice.CommandParam;

public final class ParameterizedCommand extends BasePacket {
    public ParameterizedCommand(int opcode, String name, CommandParam cmdArgs) {
        super(opcode, name, cmdArgs);
    }

}
