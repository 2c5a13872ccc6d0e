package twsstage;

import fota.DeviceSession;
import fota.stage.FotaStage;
import fota.stage.PartitionEntry;

import java.util.Arrays;
import java.util.Map;

import race.CommandPacket;

import role.DeviceRole2;

import util.ByteUtils;

/**
 * Writes the new firmware to flash: every 4 KB block of each bud's image that differs from what
 * the bud holds goes out in commands of writeSize bytes (0x0402: 1, storage type, role, address,
 * then the bytes). The device echoes the first seven bytes after the status, by which each
 * command is found, and progress follows the answers.
 */
public class CommitStep extends FotaStage {

    public CommitStep(DeviceSession device) {
        super(device);
        raceId = 0x0402;
        raceType = 0x5D;
        logTag = "FotaStage_12_Program";
    }

    @Override
    public void enqueueCommands() {
        queueRole((byte) 0, device.isAgentIsRightFlag() ? responseMap : resultMap);
        queueRole((byte) 1, device.isAgentIsRightFlag() ? resultMap : responseMap);
        initQueueSize = cmdQueue.size();
        timeoutCounter = initQueueSize;
    }

    public final void queueRole(byte role, Map entries) {
        if (entries == null) {
            return;
        }
        for (Object item : entries.values()) {
            PartitionEntry entry = (PartitionEntry) item;
            if (!entry.isDiff) {
                continue;
            }
            int base = ByteUtils.bytesToInt(entry.address);
            for (int offset = 0; offset < entry.length; offset += writeSize) {
                int length = Math.min(writeSize, entry.length - offset);
                byte[] address = ByteUtils.intToBytes(base + offset);
                byte[] payload = new byte[7 + length];
                payload[0] = 1;
                payload[1] = device.getFotaFlags();
                payload[2] = role;
                System.arraycopy(address, 0, payload, 3, 4);
                System.arraycopy(entry.data, offset, payload, 7, length);
                CommandPacket cmd = new CommandPacket(payload, (byte) 0x5A, raceId);
                cmd.address = address;
                cmdQueue.offer(cmd);
                cmdMap.put(ByteUtils.toHexString("", address) + ByteUtils.byteToHexString(role), cmd);
            }
        }
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        if (data.length < 14 || status != 0) {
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
