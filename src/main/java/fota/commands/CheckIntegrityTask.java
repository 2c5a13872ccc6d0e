/*
 * Builds a storage integrity check command from the task's block entries and queues it. The
 * payload is one count byte, then a type code byte and a slot byte for each entry, sent as command
 * 0x1C01.
 */
package fota.commands;

import lorvevel.fota.FotaManager;
import packet.Packet;
import task.BaseTask;

import java.io.ByteArrayOutputStream;

public final class CheckIntegrityTask extends BaseTask {
    public CheckIntegrityTask(FotaManager session) {
        super(session);
        this.taskName = "04_CheckIntegrityStorage";
        this.packetCode  = 0x1C01;
        this.packetFlag   = 0x5D;
    }

    @Override
    public final void execute() {
        Packet pkt;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the count and each field
        // take exactly one byte; a count of 256 would be written as 0.
        baos.write(blockEntries.length);
        for (int i = 0; i < blockEntries.length; i++) {
            baos.write(blockEntries[i].typeCode);
            baos.write(blockEntries[i].slot);
        }
        byte[] payload = baos.toByteArray();
        pkt = new Packet(payload, Packet.TYPE_CMD, 0x1C01);
        queue.offer(pkt);
        // The packet is keyed by the task name, so a second call replaces the earlier pending
        // entry.
        pending.put(taskName, pkt);
    }
}
