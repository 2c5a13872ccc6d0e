/*
 * Opcode-209 command carrying a caller-supplied ValueParam, handed to the base with its simple
 * class name.
 */
package command;

import param.ValueParam;

import packet.ParamResponseCommand;

/**
 * OTA library command, opcode 209 (0xD1).
 */
public final class ValueCommand extends ParamResponseCommand {
    public ValueCommand(ValueParam param) {
        super(209, ValueCommand.class.getSimpleName(), param);
    }
}
