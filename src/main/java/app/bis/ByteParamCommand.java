package app.bis;

import app.callback.MmiManager;

/**
 * Sets one byte: 0 game chat mix ratio, 1 game mic volume, 2 share mode, 3 side tone on or off.
 */
public final class ByteParamCommand extends BisCommand {
    public final int variant;
    public byte param;

    public ByteParamCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) variant, param};
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        super.handleResponse(commandId, data, status, connHandle);
        if (variant == 2) {
            listenerManager.notifySetShareModeStatus(status);
        }
    }
}
