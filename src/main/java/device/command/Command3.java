/*
 * Packet with opcode 3 that carries TimeArgs and is named by its simple class name.
 */
package device.command;

import command.TimeArgs;

import voice.BasePacket;

public final class Command3 extends BasePacket {
    public Command3(TimeArgs cmdArgs) {
        super(3, Command3.class.getSimpleName(), cmdArgs);
    }
}
