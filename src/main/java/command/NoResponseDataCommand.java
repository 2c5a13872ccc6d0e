package command;

import packet.Ab155xDeviceControl;

import param.DataParam;

/**
 * OTA library data command without a response (opcode 1); the type is given by the caller.
 */
public final class NoResponseDataCommand extends Ab155xDeviceControl {
    public NoResponseDataCommand(int type, DataParam param) {
        super(1, NoResponseDataCommand.class.getSimpleName(), type);
        this.param = param;
    }
}
