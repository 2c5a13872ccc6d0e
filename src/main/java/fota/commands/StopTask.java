package fota.commands;

import lorvevel.fota.FotaManager;
import packet.Packet;
import state.BatteryOpcode;
import task.BaseTask;

import java.io.ByteArrayOutputStream;

public final class StopTask extends BaseTask {
    public Packet stopPacket;
    public final byte[] partitions;
    public final byte suffix;

    public StopTask(FotaManager session, byte[] partitions, byte suffix) {
        super(session);
        this.taskName = "06_Stop";
        this.cmdCode  = 0x1C03;
        this.cmdSub   = 0x5D;
        this.partitions = partitions;
        this.suffix = suffix;
        this.batteryOp = BatteryOpcode.Cancel;
    }

    @Override
    public final void buildAndQueue() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Payload is 0x07, a count byte, then each partition byte followed by the same suffix;
        // three partitions give 8 bytes.
        baos.write(0x07);
        baos.write(partitions.length);
        for (int i = 0; i < partitions.length; i++) {
            baos.write(partitions[i]);
            baos.write(suffix);
        }
        byte[] payload = baos.toByteArray();
        // The packet stays reachable through stopPacket after it is queued.
        stopPacket = new Packet(null, (byte) 0x5A, 0x1C03);
        stopPacket.setPayload(payload);
        cmdQueue.offer(stopPacket);
        pending.put(taskName, stopPacket);
    }
}
