package tws;

import fota.DeviceSession;

import twsstage.CommitStep;

/**
 * Writes the partner's image through the agent: the program commands of CommitStep for the
 * partner alone, each sent inside the relay frame the stage's header settings select.
 */
public final class TwsCommand extends CommitStep {
    public int mode;

    public TwsCommand(DeviceSession device) {
        super(device);
        logTag = "FotaStage_12_ProgramRelay";
    }

    @Override
    public final void enqueueCommands() {
        queueRole((byte) 1, device.isAgentIsRightFlag() ? resultMap : responseMap);
        initQueueSize = cmdQueue.size();
        timeoutCounter = initQueueSize;
    }
}
