package fota.commands;

import java.util.Arrays;

import fota.stage.FotaStage;

import lorvevel.fota.FotaManager;

import model.BatteryOpcode;

import packet.Packet;
import packet.PacketStatus;

import role.DeviceRole2;

import task.BaseTask;
import task.PartitionSlot;

import util.ByteUtils;

/**
 * Writes the image: every slot the compare kept goes to flash in chunks of FotaStage.writeSize bytes with
 * the program command 0x0402 (count 1, type, slot, address, then the bytes). Each answer echoes
 * count, type, slot and address, by which the chunk is found; progress follows the answers.
 * The relayed form (app.relay.FinalizeRelay) writes the partner's flash through the agent.
 */
public class FinalizeTask extends BaseTask {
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
            chunks += FotaStage.programCommands(type, slotId, ByteUtils.bytesToInt(slot.partitionId), slot.data, slot.size,
                    (address, payload) -> queueCommand(ByteUtils.toHexString("", address), payload));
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
