package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;

/**
 * Writes one byte: variants 1 and 2 store it in the voice assistant NV key (2 relayed), the
 * others send it to the command's module.
 */
public final class SetByteCommand extends SetStage {
    public static final int NV_VA_INDEX = 0xF2EA;
    public final int variant;
    public byte value;

    public SetByteCommand(MmiCommandExecutor executor, int variant) {
        super(executor);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        if (variant == 1 || variant == 2) {
            return nvWrite(NV_VA_INDEX, new byte[]{value});
        }
        return new byte[]{value};
    }
}
