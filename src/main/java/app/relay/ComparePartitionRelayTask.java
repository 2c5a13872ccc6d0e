package app.relay;

import fota.commands.ComparePartitionTask;
import lorvevel.fota.FotaManager;

/**
 * Relay task "25_ComparePartitionRelay": the partner's SHA-256 of the written image (0x0431
 * inside 0x0D01) must equal the image's digest.
 */
public final class ComparePartitionRelayTask extends ComparePartitionTask {
    public ComparePartitionRelayTask(FotaManager fotaManager) {
        super(fotaManager, true);
    }
}
