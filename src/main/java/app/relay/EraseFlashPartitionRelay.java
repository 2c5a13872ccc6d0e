/*
 * Builds one erase command for each selected, not-yet-erased partition slot, queues it, and tracks
 * it in the pending map keyed by the slot address as hex. A response is matched back to its
 * command through the address read from bytes 10..13. The task counts as finished once every
 * pending command has been marked Success.
 */
package app.relay;

import model.BatteryOpcode;
import role.DeviceRole2;
import lorvevel.fota.FotaManager;
import packet.ack.AckPacket;
import packet.Packet;
import packet.PacketStatus;
import task.BaseTask;
import task.PartitionSlot;
import util.ByteUtils;
import logging.LogUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Relay task "21_EraseFlashPartitionRelay", sent with packet id 1028,
 * one packet per active slot that is not yet erased.
 */
public final class EraseFlashPartitionRelay extends BaseTask {
    public final int partnerId;

    public EraseFlashPartitionRelay(FotaManager fotaManager) {
        super(fotaManager);
        taskName = "21_EraseFlashPartitionRelay";
        packetCode = 3_329;
        packetFlag = 93;
        relayCode1 = 1_028;
        relayCode2 = 93;
        relayMode = true;
        batteryOpcode = BatteryOpcode.TwsErasePartition;
        partnerId = DeviceRole2.PARTNER.getId();
    }

    @Override
    public void execute() {
        // Resets the partner's command counter before the loop, so refreshProgress reports only
        // the commands queued by this run. The counter grows by one for each queued slot.
        stageCmdCount[partnerId] = 0;
        refreshProgress();
        for (Object entry : slots) {
            PartitionSlot slot = (PartitionSlot) entry;
            boolean isActive = slot.selected;
            byte[] address = slot.partitionId;

            // Unselected or already erased slots get no packet and add nothing to the counter.
            if (!isActive || slot.erased) continue;
            // [0]=count, then per entry: type, slot, address, offset
            ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
            payloadStream.write(blockEntries.length);
            try {
                for (int i = 0; i < blockEntries.length; i++) {
                    payloadStream.write((int) blockEntries[i].typeCode);
                    payloadStream.write((int) blockEntries[i].slot);
                    payloadStream.write(address);
                    payloadStream.write(ByteUtils.intToBytes(slot.size));
                }
            } catch (IOException e) {
                // A write failure ends the whole method. Slots after this one are not queued, and
                // the closing refreshProgress is skipped.
                e.printStackTrace();
                return;
            }
            byte[] payload = payloadStream.toByteArray();
            Packet packet = new Packet(null, (byte) 90, 1_028);
            packet.setPayload(payload);
            // The hex form of the address is the pending key, and handleResponse rebuilds the same
            // key from the response, so both must encode the same way. Two slots with the same
            // address share one key, so the later packet replaces the earlier one.
            String key = ByteUtils.toHexString("", address);
            AckPacket ackPacket = wrapAck(packet);
            queue.offer(ackPacket);
            pending.put(key, ackPacket);

            stageCmdCount[partnerId] += 1;

        }
        refreshProgress();
    }

    @Override
    public boolean isFinished() {
        for (Packet p : (Collection<Packet>) pending.values()) {
            if (p.status != PacketStatus.Success) {
                LogUtil.logBytes(p.address, "", new StringBuilder("addr is not resp yet: "), logger, this.taskName);
                return false;
            }
        }
        return true;
    }

    @Override
    public PacketStatus handleResponse(byte[] payloadStream, byte status, int id) {
        LogUtil.logByte("resp status: ", status, logger, this.taskName);
        // bytes 10..13 of the response hold the address the packet was keyed by
        String key = ByteUtils.toHexString("", Arrays.copyOfRange(payloadStream, 10, 14));
        Packet p = (Packet) pending.get(key);
        if (p != null) {
            // A status of 0, 0xD0 or 0xD1 counts as success. Any other status marks the command
            // Error, which keeps isFinished false.
            if (status == 0 || status == (byte) 0xD0 || status == (byte) 0xD1) {
                p.status = PacketStatus.Success;
            }
            else  {
                p.status = PacketStatus.Error;
            }
            return p.status;
        } else return PacketStatus.Sent;
    }

}
