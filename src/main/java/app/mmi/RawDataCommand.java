package app.mmi;

import app.callback.MmiManager;

/**
 * Writes the device name (nameBytes, UTF-8) to the agent's user name NV key.
 */
public class RawDataCommand extends MmiCommand {
    public static final int NV_USER_NAME = 0xF203;
    public byte[] nameBytes;

    public RawDataCommand(MmiManager manager) {
        super(manager);
        name = "MmiStageSetDeviceName";
    }

    @Override
    protected byte[] body() {
        return nvWrite(NV_USER_NAME, nameBytes);
    }
}
