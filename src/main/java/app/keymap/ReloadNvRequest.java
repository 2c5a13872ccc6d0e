package app.keymap;

import app.callback.MmiManager;

import packet.Packet;
import packet.PacketStatus;

import util.ByteUtils;

/**
 * Makes the headset reload an NV key after it was written (0x0A09, the key); even kinds ask the
 * agent, odd kinds the partner through the relay frame.
 */
public final class ReloadNvRequest extends BaseRequest {
    public final int kind;
    public short nvKeyId;

    public ReloadNvRequest(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
        this.relay = kind % 2 == 1;
    }

    @Override
    public final void enqueueRequest() {
        queueRequest(tag, ByteUtils.shortToBytes(nvKeyId));
    }

    @Override
    public final void onResponse(int eventCode, byte[] data, byte status, int phase) {
        Packet packet = packetMap.get(tag);
        if (packet == null) {
            return;
        }
        packet.status = status == 0 ? PacketStatus.Success : PacketStatus.NotSend;
        done = status == 0;
        result = status == 0 ? 0 : status;
    }
}
