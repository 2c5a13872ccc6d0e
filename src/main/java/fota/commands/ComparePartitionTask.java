/*
 * Builds one 0x0431 hash request that covers the whole range of the written slots, from the first
 * slot's address over their combined size. It then compares the 32 bytes the device returns with
 * the SHA-256 of all the slots' data joined in order.
 */
package fota.commands;

import common.BaseController;

import hash.DigestUtils;

import java.util.Arrays;

import lorvevel.fota.FotaManager;

import model.BatteryStatus;

import packet.PacketStatus;

import task.BaseTask;
import task.PartitionSlot;

import util.ByteUtils;

/**
 * Checks the written file-system image as a whole: the device's SHA-256 of the partition range
 * (0x0431 by default; the manager sets the ids) must equal the digest of the image.
 * The relayed form (app.relay.ComparePartitionRelayTask) checks the partner's copy.
 */
public class ComparePartitionTask extends BaseTask {

    public ComparePartitionTask(FotaManager manager) {
        this(manager, false);
    }

    /**
     * The relay flag picks both the task name and the relayed form of the command.
     */
    protected ComparePartitionTask(FotaManager manager, boolean relay) {
        super(manager);
        this.taskName = relay ? "25_ComparePartitionRelay" : "15_ComparePartition";
        setCommand(0x0431, 0x5D, relay);
    }

    @Override
    public void execute() {
        if (slots.isEmpty()) {
            batteryStatus = BatteryStatus.FILE_CHECK_FAIL;
            return;
        }
        // The range starts at the first slot and spans the sum of all sizes, so the slots must be
        // contiguous: slots of 4096, 4096 and 100 bytes give a length of 8292.
        byte[] start = ((PartitionSlot) slots.get(0)).partitionId;
        int length = 0;
        for (Object item : slots) {
            length += ((PartitionSlot) item).size;
        }
        byte type = blockEntries.length > 0 ? blockEntries[0].typeCode : 0;
        byte slotId = blockEntries.length > 0 ? blockEntries[0].slot : 0;
        // Payload: type, slot, 4-byte start address, 4-byte length.
        byte[] payload = new byte[10];
        payload[0] = type;
        payload[1] = slotId;
        System.arraycopy(start, 0, payload, 2, 4);
        System.arraycopy(ByteUtils.intToBytes(length), 0, payload, 6, 4);
        queueCommand(taskName, payload);
    }

    @Override
    public PacketStatus handleResponse(byte[] data, byte status, int role) {
        // A nonzero status or an answer shorter than 49 bytes goes to completeWith unchanged; the
        // digest is at bytes 17 to 48.
        if (status == 0 && data.length >= 49) {
            byte[] image = new byte[0];
            for (Object item : slots) {
                image = BaseController.concat(image, ((PartitionSlot) item).data);
            }
            if (!Arrays.equals(Arrays.copyOfRange(data, 17, 49), DigestUtils.computeHash(image))) {
                // On a mismatch the status becomes FILE_CHECK_FAIL's ordinal, so completeWith
                // reports a failure.
                batteryStatus = BatteryStatus.FILE_CHECK_FAIL;
                status = (byte) batteryStatus.ordinal();
            }
        }
        return completeWith(status);
    }
}
