/*
 * Packet with opcode 10 that carries a PhoneCallRequestParam and is named by its simple class
 * name.
 */
package device.command;

import command.PhoneCallRequestParam;

import voice.BasePacket;

public final class Command10 extends BasePacket {
    public Command10(PhoneCallRequestParam cmdArgs) {
        super(10, Command10.class.getSimpleName(), cmdArgs);
    }

}
