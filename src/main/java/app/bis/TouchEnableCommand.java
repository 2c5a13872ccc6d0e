/*
 * Sends a two-byte body: a fixed zero byte, then 1 to turn touch control on or 0 to turn it off.
 */
package app.bis;

import app.callback.MmiManager;

/**
 * Turns touch control on or off.
 */
public final class TouchEnableCommand extends BisCommand {
    public boolean enabled;

    public TouchEnableCommand(MmiManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        return new byte[]{0x00, (byte) (enabled ? 1 : 0)};
    }
}
