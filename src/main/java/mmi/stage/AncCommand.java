package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import util.ByteUtils;

/**
 * Makes the device reload the ANC settings from NV key value (0x0A09).
 */
public final class AncCommand extends SetStage {
    public int value;

    public AncCommand(MmiCommandExecutor executor) {
        super(executor);
        commandId = 0x0A09;
    }

    @Override
    protected byte[] body() {
        return ByteUtils.shortToBytes((short) value);
    }
}
