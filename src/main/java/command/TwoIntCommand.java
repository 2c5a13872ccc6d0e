/*
 * Opcode-232 command carrying a caller-supplied TwoIntParam, handed to the base with its simple
 * class name.
 */
package command;

import param.TwoIntParam;

import packet.ParamResponseCommand;

/**
 * OTA library command, opcode 232 (0xE8).
 */
public final class TwoIntCommand extends ParamResponseCommand {
    public TwoIntCommand(TwoIntParam param) {
        super(232, TwoIntCommand.class.getSimpleName(), param);
    }
}
