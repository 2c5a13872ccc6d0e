package command;

import packet.Ab155xDeviceControl;

import param.DataParam;

/**
 * OTA library custom command (opcode 0xFF); the type is given by the caller.
 */
public final class CustomCommand extends Ab155xDeviceControl {
    public CustomCommand(int type, DataParam param) {
        super(255, CustomCommand.class.getSimpleName(), type);
        this.param = param;
    }
}
