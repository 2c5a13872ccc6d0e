/*
 * Packet with opcode 14 that carries SettingArgs and is named by its simple class name.
 */
package device.command;

import command.SettingArgs;

import voice.BasePacket;

public final class Command14 extends BasePacket {
    public Command14(SettingArgs cmdArgs) {
        super(14, Command14.class.getSimpleName(), cmdArgs);
    }

}
