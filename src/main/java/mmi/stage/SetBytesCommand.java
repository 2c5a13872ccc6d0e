package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;

/**
 * Writes bytes: variant 1 sends value then bytes to the command's module; the others store bytes
 * in NV key value (variant 2 relayed).
 */
public final class SetBytesCommand extends SetStage {
    public final int variant;
    public int value;
    public byte[] bytes;

    public SetBytesCommand(MmiCommandExecutor executor, int variant) {
        super(executor);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        if (variant == 1) {
            byte[] body = new byte[bytes.length + 1];
            body[0] = (byte) value;
            System.arraycopy(bytes, 0, body, 1, bytes.length);
            return body;
        }
        return nvWrite(value, bytes);
    }
}
