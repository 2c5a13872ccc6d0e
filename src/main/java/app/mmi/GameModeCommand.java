/*
 * Builds a one-byte request body for the inherited MMI send path: 1 when enabled is set, otherwise
 * 0.
 */
package app.mmi;

import app.callback.MmiManager;

/**
 * Turns game mode on or off.
 */
public final class GameModeCommand extends MmiCommand {
    public boolean enabled;

    public GameModeCommand(MmiManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) (enabled ? 1 : 0)};
    }
}
