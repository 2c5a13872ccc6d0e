/*
 * No-parameter command; the base receives opcode 230, the simple class name and 3.
 */
package command;

import packet.PayloadResponseCommand;

/**
 * OTA library command, opcode 230 (0xE6).
 */
public final class UpdateResultCommand extends PayloadResponseCommand {
    public UpdateResultCommand() {
        super(230, UpdateResultCommand.class.getSimpleName(), 3);
    }
}
