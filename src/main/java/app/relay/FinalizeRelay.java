package app.relay;

import fota.commands.FinalizeTask;
import lorvevel.fota.FotaManager;

/**
 * Relay task "12_ProgramRelay": the partner's image written to its flash, each 0x0402 chunk sent
 * inside 0x0D01 through the agent.
 */
public final class FinalizeRelay extends FinalizeTask {
    public FinalizeRelay(FotaManager fotaManager) {
        super(fotaManager, true);
    }
}
