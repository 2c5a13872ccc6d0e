/*
 * Sends one erase command for each partition slot that is selected and not yet erased, and tracks
 * the replies by partition address. execute queues the commands and counts them for the agent
 * role. handleResponse finds the matching pending packet from bytes 10 to 13 of the reply and
 * marks it. isFinished reports completion only when every pending packet is marked Success.
 */
package fota.commands;

import logging.LogUtil;
import lorvevel.fota.FotaManager;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;
import model.BatteryOpcode;
import task.BaseTask;
import task.PartitionSlot;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

public final class EraseFlashPartitionTask extends BaseTask {
    public final int agentId = DeviceRole2.AGENT.getId();
    public EraseFlashPartitionTask(FotaManager session) {
        super(session);
        this.taskName   = "11_EraseFlashPartition";
        this.packetCode    = 0x0404;
        this.packetFlag     = 0x5D;
        this.batteryOpcode  = BatteryOpcode.ErasePartition;
    }

    @Override
    public final void execute() {
        // The counter is reset and the progress refreshed before the loop, so progress starts from
        // zero for this stage.
        stageCmdCount[agentId] = 0;
        refreshProgress();
        for (Object slot : slots) {
            PartitionSlot s = (PartitionSlot) slot;
            byte[] sLocId = s.partitionId;
            if (s.selected && !s.erased) {
                Packet packet;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(blockEntries.length);
                for (int i = 0; i < blockEntries.length; i++) {
                    // Every erase payload repeats each block entry's type code and slot, followed
                    // by this slot's partition id and size.
                    try {
                        baos.write(blockEntries[i].typeCode);
                        baos.write(blockEntries[i].slot);
                        baos.write(sLocId);
                        baos.write(ByteUtils.intToBytes(s.size));
                    } catch (IOException e) { e.printStackTrace(); return; }
                }
                byte[] payload = baos.toByteArray();
                packet = new Packet(null, Packet.TYPE_CMD, 0x0404);
                packet.setPayload(payload);

                // pending erase requests are keyed by the partition address
                String addr = ByteUtils.bytesToHex("", sLocId);
                queue.offer(packet);
                pending.put(addr, packet);
                stageCmdCount[agentId]++;
            }
        }

        refreshProgress();
        // The value returned by size() is not used.
        queue.size();
    }

    @Override
    public final boolean isFinished() {
        // The loop returns false at the first packet that has not succeeded, so an empty pending
        // map counts as finished.
        for (Packet pkt : (Collection<Packet>) pending.values()) {
            if (pkt.status != PacketStatus.Success) {
                StringBuilder builder = new StringBuilder("addr is not resp yet: ");
                LogUtil.logWithHex(pkt.address, "", builder, logger, taskName);
                return false;
            }
        }
        // completeStage runs on every call that finds all packets successful, not only the first
        // one.
        completeStage();
        return true;
    }

    @Override
    public final PacketStatus handleResponse(byte[] data, byte status, int agentId) {
        Packet pkt;
        LogUtil.logStatus("resp status: ", status, logger, taskName);
        // The four address bytes at offsets 10 to 13 must match the hex form of a partitionId used
        // as a key in execute.
        byte[] addrBytes = Arrays.copyOfRange(data, 10, 14);
        String addrKey = ByteUtils.bytesToHex("", addrBytes);
        if ((pkt = (Packet) pending.get(addrKey)) != null) {
            // Status 0x00, 0xD0 and 0xD1 count as success; any other byte marks the packet Error,
            // which isFinished treats as not done.
            pkt.status = (status == 0x00 || status == (byte)0xD0 || status == (byte)0xD1) ? PacketStatus.Success : PacketStatus.Error;
            return pkt.status;
        }
        // A reply whose address matches no pending packet changes nothing and is reported as Sent.
        return PacketStatus.Sent;
    }
}
