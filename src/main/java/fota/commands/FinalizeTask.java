package fota.commands;

import java.util.Arrays;

import lorvevel.fota.FotaManager;

import model.BatteryOpcode;

import packet.Packet;
import packet.PacketStatus;

import role.DeviceRole2;

import task.BaseTask;
import task.PartitionSlot;

import util.ByteUtils;

/**
 * Writes the image: every slot the compare kept goes to flash in chunks of CHUNK_SIZE bytes with
 * the program command 0x0402 (count 1, type, slot, address, then the bytes). Each answer echoes
 * count, type, slot and address, by which the chunk is found; progress follows the answers.
 * The relayed form (app.relay.FinalizeRelay) writes the partner's flash through the agent.
 */
public class FinalizeTask extends BaseTask {
    public static final int CHUNK_SIZE = 256;
    public final int roleId;

    public FinalizeTask(FotaManager manager) {
        this(manager, false);
    }

    protected FinalizeTask(FotaManager manager, boolean relay) {
        super(manager);
        this.taskName = relay ? "12_ProgramRelay" : "12_Program";
        this.batteryOpcode = BatteryOpcode.ProgramPartition;
        this.roleId = (relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
        setCommand(0x0402, 0x5D, relay);
    }

    @Override
    public void execute() {
        byte type = blockEntries.length > 0 ? blockEntries[0].typeCode : 0;
        byte slotId = blockEntries.length > 0 ? blockEntries[0].slot : 0;
        int chunks = 0;
        for (Object item : slots) {
            PartitionSlot slot = (PartitionSlot) item;
            if (!slot.selected) {
                continue;
            }
            int base = ByteUtils.bytesToInt(slot.partitionId);
            for (int offset = 0; offset < slot.size; offset += CHUNK_SIZE) {
                int length = Math.min(CHUNK_SIZE, slot.size - offset);
                byte[] address = ByteUtils.intToBytes(base + offset);
                byte[] payload = new byte[7 + length];
                payload[0] = 1;
                payload[1] = type;
                payload[2] = slotId;
                System.arraycopy(address, 0, payload, 3, 4);
                System.arraycopy(slot.data, offset, payload, 7, length);
                queueCommand(ByteUtils.toHexString("", address), payload);
                chunks++;
            }
        }
        stageTotalCount[roleId] = chunks;
        refreshProgress();
    }

    @Override
    public PacketStatus handleResponse(byte[] data, byte status, int role) {
        if (data.length < 14) {
            return PacketStatus.Sent;
        }
        Packet packet = (Packet) pending.get(ByteUtils.toHexString("", Arrays.copyOfRange(data, 10, 14)));
        if (packet == null) {
            return PacketStatus.Sent;
        }
        packet.status = status == 0 ? PacketStatus.Success : PacketStatus.Error;
        refreshProgress();
        return packet.status;
    }
}
