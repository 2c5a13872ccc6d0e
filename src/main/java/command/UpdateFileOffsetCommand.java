/*
 * No-parameter command; the base receives opcode 225, the simple class name and 3.
 */
package command;

import packet.PayloadResponseCommand;

/**
 * OTA library command, opcode 225 (0xE1).
 */
public final class UpdateFileOffsetCommand extends PayloadResponseCommand {
    public UpdateFileOffsetCommand() {
        super(225, UpdateFileOffsetCommand.class.getSimpleName(), 3);
    }
}
