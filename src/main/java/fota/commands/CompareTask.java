package fota.commands;

import fota.stage.SkipType;

import hash.DigestUtils;

import java.util.Arrays;

import lorvevel.fota.FotaManager;

import model.BatteryOpcode;

import packet.Packet;
import packet.PacketStatus;

import task.BaseTask;
import task.PartitionSlot;

import util.ByteUtils;

/**
 * Asks the device for the SHA-256 of every slot's flash range (0x0431: type, slot, address,
 * length) and keeps only the slots it holds differently; a blank one needs no erase. When nothing
 * differs the erase and program steps are dropped, and when every differing slot is blank only
 * the erase is.
 */
public final class CompareTask extends BaseTask {
    public final int role;

    public CompareTask(FotaManager manager, int role) {
        super(manager);
        this.role = role;
        this.taskName = role == 0 ? "03_Compare" : "23_CompareRelay";
        this.batteryOpcode = BatteryOpcode.ComparePartition;
        setCommand(0x0431, 0x5D, role != 0);
    }

    @Override
    public final void execute() {
        byte type = blockEntries.length > 0 ? blockEntries[0].typeCode : 0;
        byte slotId = blockEntries.length > 0 ? blockEntries[0].slot : 0;
        for (Object item : slots) {
            PartitionSlot slot = (PartitionSlot) item;
            byte[] payload = new byte[10];
            payload[0] = type;
            payload[1] = slotId;
            System.arraycopy(slot.partitionId, 0, payload, 2, 4);
            System.arraycopy(ByteUtils.intToBytes(slot.size), 0, payload, 6, 4);
            queueCommand(ByteUtils.toHexString("", slot.partitionId), payload);
        }
    }

    /** The answer echoes type, slot, address and length, then the 32-byte digest. */
    @Override
    public final PacketStatus handleResponse(byte[] data, byte status, int role) {
        if (data.length < 49 && (status == 0 || data.length < 13)) {
            return PacketStatus.Sent;
        }
        String key = ByteUtils.toHexString("", Arrays.copyOfRange(data, 9, 13));
        Packet packet = (Packet) pending.get(key);
        if (packet == null) {
            return PacketStatus.Sent;
        }
        if (status != 0) {
            packet.status = PacketStatus.Error;
            return packet.status;
        }
        byte[] digest = Arrays.copyOfRange(data, 17, 49);
        for (Object item : slots) {
            PartitionSlot slot = (PartitionSlot) item;
            if (ByteUtils.toHexString("", slot.partitionId).equals(key)) {
                slot.selected = !Arrays.equals(digest, slot.sha);
                slot.erased = Arrays.equals(digest, blankDigest(slot.size));
            }
        }
        packet.status = PacketStatus.Success;
        if (isFinished()) {
            skipType = decideSkip();
        }
        return packet.status;
    }

    private SkipType decideSkip() {
        boolean anySelected = false;
        boolean allErased = true;
        for (Object item : slots) {
            PartitionSlot slot = (PartitionSlot) item;
            if (slot.selected) {
                anySelected = true;
                allErased &= slot.erased;
            }
        }
        if (!anySelected) {
            return SkipType.All_stages;
        }
        return allErased ? SkipType.Erase_stages : SkipType.None;
    }

    private static byte[] blankDigest(int size) {
        byte[] blank = new byte[size];
        Arrays.fill(blank, (byte) 0xFF);
        return DigestUtils.computeHash(blank);
    }
}
