package command;

import packet.Ab155xDeviceControl;

import param.DataParam;

/**
 * OTA library data command (opcode 1); the type is given by the caller.
 */
public final class DataCommand extends Ab155xDeviceControl {
    public DataCommand(int type, DataParam param) {
        super(1, DataCommand.class.getSimpleName(), type);
        this.param = param;
    }
}
