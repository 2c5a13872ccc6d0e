/*
 * Sends 1 or 0 as a one-byte body. After the usual status handling, it reports the answer's raw
 * status to the listeners.
 */
package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;

/**
 * Turns share mode on or off; the answer's status goes to the listeners.
 */
public final class SetShareModeCommand extends SetStage {
    public final int variant;
    public boolean enabled;

    public SetShareModeCommand(MmiCommandExecutor executor, int variant) {
        super(executor);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) (enabled ? 1 : 0)};
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        super.handleResponse(commandId, data, status, connHandle);
        // Reached for every status, so listeners hear failures as well as success.
        listenerManager.notifySetShareModeStatus(status);
    }
}
