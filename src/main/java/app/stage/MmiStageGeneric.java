package app.stage;

import app.callback.MmiManager;

/**
 * Without a variant: the device's destination list (0x0D00), whose answer is [type][id] pairs; a
 * pair of type 5 is the partner, and the listeners' onToggle learns whether it is there. Variant
 * 13: the in-ear (auto pause) switch, read from its NV key; its value goes to
 * onAutoPlayPauseStatus.
 */
public class MmiStageGeneric extends MmiStage {
    public static final int NV_KEY_IR_SWITCH = 0xE00A;
    public final int variant;

    public MmiStageGeneric(MmiManager manager) {
        this(manager, -1);
        name = "MmiStageGetAvaDst";
        commandId = 0x0D00;
        packetType = 0x5B;
    }

    public MmiStageGeneric(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return variant == 13 ? nvRead(NV_KEY_IR_SWITCH) : null;
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        // The destination list and the NV read carry no status byte.
        packetMap.get(tag).status = packet.PacketStatus.Success;
        report(data);
    }

    @Override
    protected void report(byte[] data) {
        if (variant == 13) {
            final byte value = data.length > 8 ? data[8] : 0;
            for (Object listener : listeners()) {
                if (listener instanceof app.lorvevel.control.AB155xDeviceControl) {
                    ((app.lorvevel.control.AB155xDeviceControl) listener).onAutoPlayPauseStatus(value);
                }
            }
            return;
        }
        boolean partner = false;
        for (int i = 6; i + 1 < data.length; i += 2) {
            if (data[i] == 0x05) {
                partner = true;
                break;
            }
        }
        final boolean found = partner;
        each(listener -> listener.onToggle(found));
    }
}
