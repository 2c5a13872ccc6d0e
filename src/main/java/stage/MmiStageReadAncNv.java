package stage;

import java.util.Arrays;

import app.callback.MmiManager;
import app.callback.ResponseCallback;
import app.mmi.MmiCommand;

/**
 * Reads the ANC NV key nvKeyId (0x0A00, answer [length LE][value]) before new ANC settings are
 * saved; the value goes to the listeners' onBytesL.
 */
public class MmiStageReadAncNv extends MmiCommand {
    public int nvKeyId;

    public MmiStageReadAncNv(MmiManager manager) {
        super(manager);
        commandId = 0x0A00;
        packetType = 0x5B;
    }

    @Override
    protected byte[] body() {
        return nvRead(nvKeyId);
    }

    @Override
    protected void report(byte[] data) {
        int length = data.length > 7 ? (data[6] & 0xFF) | ((data[7] & 0xFF) << 8) : 0;
        final byte[] value = Arrays.copyOfRange(data, Math.min(8, data.length), Math.min(8 + length, data.length));
        for (Object item : listeners()) {
            if (item instanceof ResponseCallback) {
                ((ResponseCallback) item).onBytesL(value);
            }
        }
    }
}
