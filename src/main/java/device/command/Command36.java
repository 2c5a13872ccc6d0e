/*
 * Packet with opcode 36 that carries a Parameter and is named by its canonical class name, not its
 * simple name.
 */
package device.command;

import voice.BasePacket;

public final class Command36 extends BasePacket {
    public Command36(Parameter cmdArgs) {
        super(36, Command36.class.getCanonicalName(), cmdArgs);
    }

}
