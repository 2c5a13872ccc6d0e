/*
 * Packet with opcode 216 that wraps the given int in a TypedIntParam, with 7 as that parameter's
 * second argument.
 */
package device.command;

import command.TypedIntParam;

import voice.BasePacket;

public final class Command216 extends BasePacket {
    public Command216(int cmdArgs) {
        super(216, Command216.class.getSimpleName(), new TypedIntParam(cmdArgs, 7));
    }

}
