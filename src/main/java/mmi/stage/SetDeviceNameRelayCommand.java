package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;

/**
 * Stores the user device name (payload, UTF-8) in the name NV key of the partner, relayed.
 */
public final class SetDeviceNameRelayCommand extends SetStage {
    public byte[] payload;

    public SetDeviceNameRelayCommand(MmiCommandExecutor executor) {
        super(executor);
    }

    @Override
    protected byte[] body() {
        return nvWrite(SetDeviceNameCommand.NV_USER_NAME, payload);
    }
}
