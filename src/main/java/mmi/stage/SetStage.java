package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import packet.Packet;
import packet.PacketStatus;
import util.ByteUtils;

/**
 * A stage that writes one value: body() gives the request payload, and an answer with status 0
 * marks it done. Relayed stages send the same payload inside a 0x0D01 frame to the partner.
 */
public abstract class SetStage extends MmiCommand {

    public SetStage(MmiCommandExecutor executor) {
        super(executor);
    }

    protected abstract byte[] body();

    /** An NV key write: the key, then the value. */
    protected static byte[] nvWrite(int key, byte[] value) {
        byte[] keyBytes = ByteUtils.shortToBytes((short) key);
        byte[] body = new byte[value.length + 2];
        body[0] = keyBytes[0];
        body[1] = keyBytes[1];
        System.arraycopy(value, 0, body, 2, value.length);
        return body;
    }

    @Override
    public void send() {
        Packet packet = new Packet(body(), (byte) 0x5A, relay ? relayCommandId : commandId);
        Packet queued = relay ? toAckPacket(packet) : packet;
        queue.offer(queued);
        packetMap.put(tag, queued);
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        Packet packet = packetMap.get(tag);
        if (status == 0) {
            packet.status = PacketStatus.Success;
            retries = 0;
        } else {
            packet.status = PacketStatus.NotSend;
        }
    }
}
