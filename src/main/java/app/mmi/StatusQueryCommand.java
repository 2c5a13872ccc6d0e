package app.mmi;

import app.callback.MmiManager;

/**
 * Queries feature status: count, then payload; the device may take up to timeout ms, and the
 * answer data goes to the listeners.
 */
public final class StatusQueryCommand extends MmiCommand {
    public int timeout;
    public byte[] payload;
    public byte count;

    public StatusQueryCommand(MmiManager manager) {
        super(manager);
        name = "MmiStageGetFeatureStatus";
    }

    @Override
    protected byte[] body() {
        byte[] body = new byte[payload.length + 1];
        body[0] = count;
        System.arraycopy(payload, 0, body, 1, payload.length);
        return body;
    }

    @Override
    public void execute() {
        manager.rspTimeoutMs = timeout;
        super.execute();
    }

    @Override
    protected void report(final byte[] data) {
        each(listener -> listener.onDataBlock(data));
    }
}
