package app.mmi;

import app.callback.MmiManager;
import util.ByteUtils;

/**
 * Sets an MMI configuration value (config, little-endian) at index on the ANC module; with
 * sendRelay the partner gets the same setting.
 */
public final class AncPassThruGainCommand extends MmiCommand {
    public short config;
    public byte index;
    public boolean sendRelay;

    public AncPassThruGainCommand(MmiManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        byte[] value = ByteUtils.shortToBytes(config);
        return new byte[]{index, value[0], value[1], (byte) (sendRelay ? 1 : 0)};
    }
}
