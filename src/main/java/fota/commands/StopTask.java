/*
 * Builds and queues a stop command with code 0x1C03. The payload is a leading 0x07 byte and a
 * count byte, then each partition byte followed by the same suffix byte. For example, partitions
 * {1, 2} with suffix 0 give 07 02 01 00 02 00.
 */
package fota.commands;

import lorvevel.fota.FotaManager;
import packet.Packet;
import model.BatteryOpcode;
import task.BaseTask;

import java.io.ByteArrayOutputStream;

public final class StopTask extends BaseTask {
    /**
     * This field holds the last packet that execute queued, and stays null until execute runs.
     */
    public Packet pendingCommand;
    public final byte[] partitions;
    public final byte suffix;

    public StopTask(FotaManager session, byte[] partitions, byte suffix) {
        super(session);
        this.taskName = "06_Stop";
        this.packetCode  = 0x1C03;
        this.packetFlag   = 0x5D;
        this.partitions = partitions;
        this.suffix = suffix;
        this.batteryOpcode = BatteryOpcode.Cancel;
    }

    @Override
    public final void execute() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(0x07);
        // The count is written as one byte, so it only holds lengths up to 255.
        baos.write(partitions.length);
        for (int i = 0; i < partitions.length; i++) {
            baos.write(partitions[i]);
            baos.write(suffix);
        }
        byte[] payload = baos.toByteArray();
        // The packet stays reachable through pendingCommand after it is queued.
        pendingCommand = new Packet(null, Packet.TYPE_CMD, 0x1C03);
        pendingCommand.setPayload(payload);
        queue.offer(pendingCommand);
        // Like the other tasks, this one stores its packet in pending under the task name.
        pending.put(taskName, pendingCommand);
    }
}
