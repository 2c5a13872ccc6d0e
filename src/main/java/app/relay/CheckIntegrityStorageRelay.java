package app.relay;

import lorvevel.fota.FotaManager;
import packet.ack.AckPacket;
import packet.Packet;
import task.BaseTask;
import java.io.ByteArrayOutputStream;

/**
 * Relay task "04_CheckIntegrityStorageRelay", sent with packet id 7169.
 */
public final class CheckIntegrityStorageRelay extends BaseTask {
    public CheckIntegrityStorageRelay(FotaManager fotaManager) {
        super(fotaManager);
        taskName = "04_CheckIntegrityStorageRelay";
        packetCode = 3_329;
        packetFlag = 93;
        relayCode1 = 7_169;
        relayCode2 = 93;
        relayMode = true;
    }

    @Override
    public void execute() {
        // [0]=count, then 2 bytes per entry (type + slot)
        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
        // Only the low 8 bits of the length are written, so the count byte matches the entries
        // only for up to 255 of them.
        payloadStream.write(blockEntries.length);
        for (int i = 0; i < blockEntries.length; i++) {
            payloadStream.write((int) blockEntries[i].typeCode);
            payloadStream.write((int) blockEntries[i].slot);
        }
        byte[] payload = payloadStream.toByteArray();

        // The id passed here repeats relayCode1, so both values must change together.
        Packet packet = new Packet(payload, (byte) 90, 7_169);
        AckPacket ackPacket = wrapAck(packet);
        this.queue.offer(ackPacket);
        // The entry is keyed by the task name, not by an address.
        this.pending.put(this.taskName, ackPacket);
    }

}
