package app.mmi;

import app.callback.MmiManager;
import util.ByteUtils;

/**
 * Queries of the MmiManager, one per variant: 0 device status (the agent's side, right or left),
 * 1 and 3 passthrough status and mode, 6 passthrough gain, 4 and 5 key map, 7 and 8 the sides'
 * state, 9 to 12 the key maps written back (5, 8, 10 and 12 relayed), 13 in-ear auto play and pause,
 * 14 smart switch. The no-argument form lists
 * the device's destinations (0x0D00), whose answer tells whether the partner is there.
 */
public final class MmiSimpleCommand extends MmiCommand {
    public static final int NV_KEY_MAP = 0xF2D6;
    public final int variant;
    public byte[] payload;

    public MmiSimpleCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    public MmiSimpleCommand(MmiManager manager) {
        this(manager, -1);
        name = "MmiStageGetAvaDst";
        commandId = 0x0D00;
        packetType = 0x5B;
    }

    @Override
    protected byte[] body() {
        switch (variant) {
            case 4:
            case 5:
            case 7:
            case 8:
                return nvRead(NV_KEY_MAP);
            case 9:
            case 10:
            case 11:
            case 12:
                return nvWrite(NV_KEY_MAP, payload == null ? new byte[0] : payload);
            default:
                return payload;
        }
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        // The destination list and the NV reads carry no status byte.
        if (variant == -1 || variant == 4 || variant == 5 || variant == 7 || variant == 8) {
            packetMap.get(tag).status = packet.PacketStatus.Success;
            report(data);
            return;
        }
        super.handleResponse(commandId, data, status, connHandle);
    }

    @Override
    protected void report(byte[] data) {
        final byte first = data.length > 7 ? data[7] : 0;
        switch (variant) {
            case 0:
                each(listener -> listener.onFlag(first == 1));
                break;
            case 1:
            case 3:
                each(listener -> listener.onByteValue(first));
                break;
            case 6:
                final short gain = data.length > 8 ? ByteUtils.bytesToShort(data[8], data[7]) : 0;
                each(listener -> listener.onShort(gain));
                break;
            case 4:
            case 5:
                each(listener -> listener.onByte(side()));
                break;
            case 7:
            case 8:
                each(listener -> listener.onByteDual(side(), first));
                break;
            case 13:
                each(listener -> listener.onAutoPlayPauseStatus(first));
                break;
            case 14:
                each(listener -> listener.onStatusByte(first));
                break;
            default:
                break;
        }
    }
}
