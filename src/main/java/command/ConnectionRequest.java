/*
 * No-parameter command; the base receives opcode 212, the simple class name and 3.
 */
package command;

import packet.PayloadResponseCommand;

/**
 * OTA library command, opcode 212 (0xD4).
 */
public final class ConnectionRequest extends PayloadResponseCommand {
    public ConnectionRequest() {
        super(212, ConnectionRequest.class.getSimpleName(), 3);
    }
}
