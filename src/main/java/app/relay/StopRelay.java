/*
 * Sends a command with the Cancel battery opcode carrying a caller-supplied byte sequence, queues
 * it as an acknowledged packet, and tracks it in the pending map under the task name.
 */
package app.relay;

import model.BatteryOpcode;
import lorvevel.fota.FotaManager;
import packet.ack.AckPacket;
import packet.Packet;
import task.BaseTask;
import java.io.ByteArrayOutputStream;

/**
 * Relay task "06_StopRelay", sent with packet id 7171.
 */
public final class StopRelay extends BaseTask {
    public final byte[] payload;
    public final byte interleaveByte;
    /**
     * Holds the packet built by the latest execute call; null until execute runs.
     */
    public Packet pendingCommand;

    public StopRelay(FotaManager fotaManager, byte[] payload, byte interleaveByte) {
        super(fotaManager);
        taskName = "06_StopRelay";
        packetCode = 3_329;
        packetFlag = 93;
        relayCode1 = 7_171;
        relayCode2 = 93;
        relayMode = true;
        this.payload = payload;
        this.interleaveByte = interleaveByte;
        this.batteryOpcode = BatteryOpcode.Cancel;
    }

    @Override
    public void execute() {
        // Header: 0x07, <len>, then each byte followed by interleaveByte
        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
        payloadStream.write(7);
        // The length byte counts source bytes, not written bytes: a 3-byte payload gives 0x07, 3,
        // then six bytes, 8 in all. write keeps only the low 8 bits of the length.
        payloadStream.write(this.payload.length);
        for (int i = 0; i < this.payload.length; ++i) {
            payloadStream.write((int) this.payload[i]);
            payloadStream.write((int) this.interleaveByte);
        }

        byte[] payload = payloadStream.toByteArray();
        this.pendingCommand = new Packet(null, (byte) 90, 7_171);
        this.pendingCommand.setPayload(payload);

        AckPacket ackPacket = wrapAck(this.pendingCommand);
        this.queue.offer(ackPacket);
        this.pending.put(this.taskName, ackPacket);
    }

}
