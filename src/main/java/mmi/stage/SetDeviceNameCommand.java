package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;

/**
 * Stores the user device name (payload, UTF-8) in the name NV key of the agent.
 */
public final class SetDeviceNameCommand extends SetStage {
    public static final int NV_USER_NAME = 0xF203;
    public byte[] payload;

    public SetDeviceNameCommand(MmiCommandExecutor executor) {
        super(executor);
    }

    @Override
    protected byte[] body() {
        return nvWrite(NV_USER_NAME, payload);
    }
}
