/*
 * Opcode-3 command carrying a caller-supplied TargetInfoParam, handed to the base with its simple
 * class name.
 */
package command;

import param.TargetInfoParam;

import packet.ParamResponseCommand;

/**
 * OTA library command, opcode 3 (0x03).
 */
public final class ClassicConnector extends ParamResponseCommand {
    public ClassicConnector(TargetInfoParam param) {
        super(3, ClassicConnector.class.getSimpleName(), param);
    }
}
