package app.mmi;

import app.callback.MmiManager;

/**
 * Writes data to NV key nvKey, tried again up to maxRetry times when retryEnabled; variant 1 is
 * relayed to the partner.
 */
public final class WriteNvKeyCommand extends MmiCommand {
    public final int variant;
    public int nvKey;
    public byte[] data;
    public boolean retryEnabled;
    public int maxRetry;

    public WriteNvKeyCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
        name = "MmiStage_WriteNV";
    }

    @Override
    protected byte[] body() {
        return nvWrite(nvKey, data);
    }

    @Override
    public void start() {
        retryCount = retryEnabled ? maxRetry : 0;
        super.start();
    }
}
