package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import mmistage.MmiStage;

/**
 * An MMI stage run by the MmiCommandExecutor: it takes the executor's host, listeners, logger and
 * the partner address for relayed packets.
 */
public abstract class MmiCommand extends MmiStage {
    private final MmiCommandExecutor executor;

    public MmiCommand(MmiCommandExecutor executor) {
        this.executor = executor;
        if (executor != null) {
            logger = executor.logger;
            listenerManager = executor.listenerManager;
            host = executor.host;
            relayDstId = executor.partnerId;
        }
    }

    /**
     * A retry waits for its answer under a new response timer.
     */
    @Override
    public boolean doRetry() {
        boolean retrying = super.doRetry();
        if (retrying && executor != null) {
            executor.startRspTimer();
        }
        return retrying;
    }
}
