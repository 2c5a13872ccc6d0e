/*
 * Sends three opcode bytes as one command and maps the reply status onto the stored packet, so the
 * status alone decides the outcome.
 */
package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import packet.Packet;
import packet.PacketStatus;
import log.LogUtil;

import java.io.ByteArrayOutputStream;

public final class FindMeStage extends MmiCommand {
    public byte opcodeA;
    public byte opcodeB;
    public byte opcodeC;

    public FindMeStage(MmiCommandExecutor executor) {
        super(executor);
    }

    @Override
    public final void send() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The payload is exactly opcodeA, opcodeB and opcodeC in that order, sent under the
        // stage's commandId.
        stream.write(opcodeA);
        stream.write(opcodeB);
        stream.write(opcodeC);
        byte[] rawData = stream.toByteArray();
        Packet packet = new Packet(rawData, Packet.TYPE_CMD, commandId);

        queue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public final void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        LogUtil.logStatus("RACE_FIND_ME resp status: ", status, logger, tag);
        var packet = packetMap.get(tag);
        // Status 0 marks the stored packet Success, and any other value marks it NotSend.
        if (status == 0) {
            packet.status = PacketStatus.Success;
        } else {
            packet.status = PacketStatus.NotSend;
        }
    }
}
