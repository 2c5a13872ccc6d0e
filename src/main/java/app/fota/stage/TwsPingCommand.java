/*
 * Sends a ping carrying the current stage byte. On the first zero-status reply for that packet, it
 * marks the packet successful and zeroes a counter shared by every instance.
 */
package app.fota.stage;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import command.BaseCommand;
import packet.Packet;
import packet.PacketStatus;
import app.fota.FotaManager;
import logging.LogUtil;

public final class TwsPingCommand extends BaseCommand {

    public byte stage;

    public static final AtomicInteger resetCount = new AtomicInteger();

    public TwsPingCommand(FotaManager fotaManager) {
        super(fotaManager);
    }

    @Override
    public void createRequest() {
        Packet packet = new Packet(null, Packet.TYPE_CMD, 7195);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(0x01);
        buffer.write(stage);
        packet.setData(buffer.toByteArray());
        queue.offer(packet);
        // The packet is stored under a fixed key rather than commandName, and the reply handler
        // looks it up under the same key.
        pending.put("FotaStageTwsPing", packet);
    }

    @Override
    public void handleResponse(int eventType, byte[] payload, byte status, int length) {
        LogUtil.logValue("RACE_FOTA_PING resp status: ", status, logger, "FotaStageTwsPing");
        if (status == 0) {
            Packet packet = (Packet) pending.get("FotaStageTwsPing");
            // Later replies for a packet already marked successful leave the counter alone.
            if (packet.status != PacketStatus.Success) {
                resetCount.set(0);
                packet.status = PacketStatus.Success;
            }
        }
    }
}
