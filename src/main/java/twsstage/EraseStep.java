package twsstage;

import fota.DeviceSession;
import fota.stage.FotaStage;
import fota.stage.PartitionEntry;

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
            queueCommand(payload, echoKey(entry.address, role)).address = entry.address;
            count++;
        }
        return count;
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        return (status == 0 || status == (byte) 0xD0 || status == (byte) 0xD1) && markEchoedCommand(data);
    }
}
