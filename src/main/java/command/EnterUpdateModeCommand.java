/*
 * No-parameter command; the base receives opcode 227, the simple class name and 3.
 */
package command;

import packet.PayloadResponseCommand;

/**
 * OTA library command, opcode 227 (0xE3).
 */
public final class EnterUpdateModeCommand extends PayloadResponseCommand {
    public EnterUpdateModeCommand() {
        super(227, EnterUpdateModeCommand.class.getSimpleName(), 3);
    }
}
