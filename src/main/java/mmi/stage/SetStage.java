package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import packet.Packet;
import packet.PacketStatus;

/**
 * A stage that writes one value: body() gives the request payload, and an answer with status 0
 * marks it done. Relayed stages send the same payload inside a 0x0D01 frame to the partner.
 */
public abstract class SetStage extends MmiCommand {

    public SetStage(MmiCommandExecutor executor) {
        super(executor);
    }

    protected abstract byte[] body();

    @Override
    public void send() {
        queueRequest(tag, body());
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
