package app.stage;

import java.util.Arrays;

import app.callback.MmiManager;

/**
 * Reads the AB155x NV key `value` (0x0A00, answer [length LE][value]); the data goes to the
 * listeners' onBytesL (the ANC record read before new ANC settings are saved).
 */
public class MmiBdAddressCommand extends MmiStage {
    public int value;

    public MmiBdAddressCommand(MmiManager manager) {
        super(manager);
        name = "MmiStageReadNv";
        commandId = 0x0A00;
        packetType = 0x5B;
    }

    @Override
    protected byte[] body() {
        return nvRead(value);
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        packetMap.get(tag).status = packet.PacketStatus.Success;
        report(data);
    }

    @Override
    protected void report(byte[] data) {
        int length = data.length > 7 ? (data[6] & 0xFF) | ((data[7] & 0xFF) << 8) : 0;
        final byte[] nv = Arrays.copyOfRange(data, Math.min(8, data.length), Math.min(8 + length, data.length));
        for (Object listener : listeners()) {
            if (listener instanceof app.lorvevel.control.AB155xDeviceControl) {
                ((app.lorvevel.control.AB155xDeviceControl) listener).onBytesL(nv);
            }
        }
    }
}
