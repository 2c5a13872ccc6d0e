/*
 * Opcode-11 command carrying a caller-supplied StateParam, handed to the base with its simple
 * class name.
 */
package command;

import param.StateParam;

import packet.ParamResponseCommand;

/**
 * OTA library command, opcode 11 (0x0B).
 */
public final class StateCommand extends ParamResponseCommand {
    public StateCommand(StateParam param) {
        super(11, StateCommand.class.getSimpleName(), param);
    }
}
