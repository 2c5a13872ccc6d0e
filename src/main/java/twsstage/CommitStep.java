package twsstage;

import fota.DeviceSession;
import fota.stage.FotaStage;
import fota.stage.PartitionEntry;

import java.util.Map;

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
            programCommands(device.getFotaFlags(), role, ByteUtils.bytesToInt(entry.address), entry.data, entry.length,
                    (address, payload) -> queueCommand(payload, echoKey(address, role)).address = address);
        }
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        return status == 0 && markEchoedCommand(data);
    }
}
