/*
 * No-parameter command; the base receives opcode 228, the simple class name and 3.
 */
package command;

import packet.PayloadResponseCommand;

/**
 * OTA library command, opcode 228 (0xE4).
 */
public final class InquireCanUpdateCommand extends PayloadResponseCommand {
    public InquireCanUpdateCommand() {
        super(228, InquireCanUpdateCommand.class.getSimpleName(), 3);
    }
}
