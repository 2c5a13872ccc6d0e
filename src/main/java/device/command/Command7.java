/*
 * Packet with opcode 7 that carries TimeArgs and is named by its simple class name.
 */
package device.command;

import command.TimeArgs;

import voice.BasePacket;

public final class Command7 extends BasePacket {
    public Command7(TimeArgs cmdArgs) {
        super(7, Command7.class.getSimpleName(), cmdArgs);
    }

}
