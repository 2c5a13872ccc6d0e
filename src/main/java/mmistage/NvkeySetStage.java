package mmistage;

import app.callback.MmiManager;
import app.keymap.BaseRequest;
import packet.Packet;
import packet.PacketStatus;
import util.ByteUtils;

/**
 * Writes payload to NV key nvkeyId of a side (variant 1 relayed to the partner) and reports the
 * status with the key and the value written.
 */
public final class NvkeySetStage extends BaseRequest {
    public final int variant;
    public short nvkeyId;
    public byte[] payload;

    public NvkeySetStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void enqueueRequest() {
        byte[] key = ByteUtils.shortToBytes(nvkeyId);
        byte[] body = new byte[payload.length + 2];
        body[0] = key[0];
        body[1] = key[1];
        System.arraycopy(payload, 0, body, 2, payload.length);
        Packet packet = new Packet(body, (byte) 0x5A, relay ? relayCommandId : commandId);
        Packet queued = relay ? toAckPacket(packet) : packet;
        queue.offer(queued);
        packetMap.put(tag, queued);
    }

    @Override
    public void onResponse(int eventCode, byte[] data, byte status, int phase) {
        packetMap.get(tag).status = status == 0 ? PacketStatus.Success : PacketStatus.NotSend;
        done = status == 0;
        result = status;
        byte side = side();
        listenerManager.notifyNvkeyResponse(side, status, nvkeyId, payload);
    }
}
