package app.mmi;

import app.callback.MmiManager;

/**
 * Queries feature status (the ear-tip sealing check): count, then payload; the device may take
 * up to timeout ms, and the result goes to the listeners.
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

    /** [status][result][detail...] */
    @Override
    protected void report(final byte[] data) {
        final byte result = data.length > 7 ? data[7] : 0;
        final byte[] detail = data.length > 8 ? java.util.Arrays.copyOfRange(data, 8, data.length) : new byte[0];
        each(listener -> listener.onByteBlock(result, detail));
    }
}
