/*
 * Opcode-231 command built from a caller-supplied IndexParam; the base gets it with the simple
 * class name.
 */
package command;

import param.IndexParam;

import packet.ParamResponseCommand;

/**
 * OTA library command, opcode 231 (0xE7).
 */
public final class IndexCommand extends ParamResponseCommand {
    public IndexCommand(IndexParam param) {
        super(231, IndexCommand.class.getSimpleName(), param);
    }
}
