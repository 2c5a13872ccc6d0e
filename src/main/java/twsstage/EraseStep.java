package twsstage;

import fota.DeviceSession;
import fota.stage.FotaStage;
import fota.stage.PartitionEntry;

import java.util.Arrays;

import race.CommandPacket;

import role.DeviceRole2;

import util.ByteUtils;

/**
 * Erases, on each bud, every 4 KB block that must be written and is not blank yet (0x0404: 1,
 * storage type, role, address, length). The device echoes the first seven bytes after the
 * status, by which each block's command is found; 0xD0 and 0xD1 also mean erased.
 */
public final class EraseStep extends FotaStage {

    public EraseStep(DeviceSession device) {
        super(device);
        raceId = 0x0404;
        raceType = 0x5D;
        logTag = "FotaStage_11_Erase";
    }

    @Override
    public final void enqueueCommands() {
        int count = queueRole((byte) 0, device.isAgentIsRightFlag() ? responseMap : resultMap);
        count += queueRole((byte) 1, device.isAgentIsRightFlag() ? resultMap : responseMap);
        lastSeq = count;
        initQueueSize = cmdQueue.size();
    }

    private int queueRole(byte role, java.util.Map entries) {
        if (entries == null) {
            return 0;
        }
        int count = 0;
        for (Object item : entries.values()) {
            PartitionEntry entry = (PartitionEntry) item;
            if (!entry.isDiff || entry.isErased) {
                continue;
            }
            byte[] payload = new byte[11];
            payload[0] = 1;
            payload[1] = device.getFotaFlags();
            payload[2] = role;
            System.arraycopy(entry.address, 0, payload, 3, 4);
            System.arraycopy(ByteUtils.intToBytes(0x1000), 0, payload, 7, 4);
            CommandPacket cmd = new CommandPacket(payload, (byte) 0x5A, raceId);
            cmd.address = entry.address;
            cmdQueue.offer(cmd);
            cmdMap.put(ByteUtils.toHexString("", entry.address) + ByteUtils.byteToHexString(role), cmd);
            count++;
        }
        return count;
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        if (data.length < 14 || (status != 0 && status != (byte) 0xD0 && status != (byte) 0xD1)) {
            return false;
        }
        String key = ByteUtils.toHexString("", Arrays.copyOfRange(data, 10, 14)) + ByteUtils.byteToHexString(data[9]);
        CommandPacket cmd = (CommandPacket) cmdMap.get(key);
        if (cmd == null || cmd.isDone()) {
            return false;
        }
        cmd.markDone();
        counter++;
        device.notifyProgress(data[9] == 0 ? DeviceRole2.AGENT : DeviceRole2.PARTNER, this, counter, initQueueSize);
        return true;
    }
}
