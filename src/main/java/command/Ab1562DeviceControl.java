/*
 * No-parameter command; the base receives opcode 2, the simple class name and 3.
 */
package command;

import packet.PayloadResponseCommand;

/**
 * OTA library command, opcode 2 (0x02).
 */
public final class Ab1562DeviceControl extends PayloadResponseCommand {
    public Ab1562DeviceControl() {
        super(2, Ab1562DeviceControl.class.getSimpleName(), 3);
    }
}
