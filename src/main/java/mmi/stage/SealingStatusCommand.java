package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;

/**
 * Starts the ear-tip sealing check: mode then params; the device answers with an indication
 * once the check ran, within timeoutMs.
 */
public final class SealingStatusCommand extends SetStage {
    public int timeoutMs;
    public byte[] params;
    public byte mode;

    public SealingStatusCommand(MmiCommandExecutor executor) {
        super(executor);
    }

    @Override
    protected byte[] body() {
        byte[] body = new byte[params.length + 1];
        body[0] = mode;
        System.arraycopy(params, 0, body, 1, params.length);
        return body;
    }
}
