package app.stage;

import app.callback.MmiManager;

/**
 * Sets one switch of the AB155x (the caller sets name, ids and value): the request is [value];
 * variant 5, the in-ear (auto pause) switch, reports the value set to onAutoPlayPauseStatus once
 * the device has taken it.
 */
public class MmiStageSetValue extends MmiStage {
    public final int variant;
    public byte value;

    public MmiStageSetValue(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return new byte[]{value};
    }

    @Override
    protected void report(byte[] data) {
        for (Object listener : listeners()) {
            if (variant == 5 && listener instanceof app.lorvevel.control.AB155xDeviceControl) {
                ((app.lorvevel.control.AB155xDeviceControl) listener).onAutoPlayPauseStatus(value);
            }
        }
    }
}
