package mmistage;

import java.util.Arrays;

import app.callback.MmiManager;
import app.keymap.BaseRequest;
import packet.Packet;
import packet.PacketStatus;
import util.ByteUtils;

/**
 * Reads NV key nvkeyId of a side (variant 1 relayed to the partner) and reports the status, the
 * key and the value ([status][value] in the answer).
 */
public final class NvkeyGetStage extends BaseRequest {
    public final int variant;
    public short nvkeyId;

    public NvkeyGetStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void enqueueRequest() {
        Packet packet = new Packet(ByteUtils.shortToBytes(nvkeyId), (byte) 0x5A, relay ? relayCommandId : commandId);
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
        byte[] value = data.length > 7 ? Arrays.copyOfRange(data, 7, data.length) : new byte[0];
        listenerManager.notifyNvkeyResponse(side, status, nvkeyId, value);
    }
}
