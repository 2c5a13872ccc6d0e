package app.bis;

import app.callback.MmiManager;

/**
 * A query with no payload; variant 5 reads whether touch control is on.
 */
public final class SimpleBisCommand extends BisCommand {
    public final int variant;

    public SimpleBisCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected void report(byte[] data) {
        if (variant == 5 && data.length > 7) {
            listenerManager.notifyTouchOnOff(data[7]);
        }
    }
}
