/*
 * Opcode-229 command carrying the caller's FirmwareBlockParam, handed to the base with its simple
 * class name.
 */
package command;

import param.FirmwareBlockParam;

import packet.ParamResponseCommand;

/**
 * OTA library command, opcode 229 (0xE5).
 */
public final class FirmwareBlockCommand extends ParamResponseCommand {
    public FirmwareBlockCommand(FirmwareBlockParam param) {
        super(229, FirmwareBlockCommand.class.getSimpleName(), param);
    }
}
