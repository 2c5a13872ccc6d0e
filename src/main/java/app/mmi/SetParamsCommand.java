package app.mmi;

import app.callback.MmiManager;

/**
 * Sends three parameter bytes, each only when its flag allows: param1 and param2 with firstFlag,
 * param3 with secondFlag.
 */
public final class SetParamsCommand extends MmiCommand {
    public boolean firstFlag;
    public boolean secondFlag;
    public byte param1;
    public byte param2;
    public byte param3;

    public SetParamsCommand(MmiManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        if (firstFlag) {
            stream.write(param1);
            stream.write(param2);
        }
        if (secondFlag) {
            stream.write(param3);
        }
        return stream.toByteArray();
    }
}
