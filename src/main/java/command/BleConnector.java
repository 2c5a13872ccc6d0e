package command;

import packet.PayloadResponseCommand;

/**
 * OTA library command, opcode 6 (0x06).
 */
public final class BleConnector extends PayloadResponseCommand {
    public BleConnector() {
        super(6, BleConnector.class.getSimpleName(), 3);
    }
}
