/*
 * Opcode-226 command carrying a caller-supplied DataParam, handed to the base with its simple
 * class name.
 */
package command;

import param.DataParam;

import packet.ParamResponseCommand;

/**
 * OTA library command, opcode 226 (0xE2).
 */
public final class InquireUpdateCommand extends ParamResponseCommand {
    public InquireUpdateCommand(DataParam param) {
        super(226, InquireUpdateCommand.class.getSimpleName(), param);
    }
}
