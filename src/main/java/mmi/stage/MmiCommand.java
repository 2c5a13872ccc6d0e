package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import mmistage.MmiStage;

/**
 * An MMI stage run by the MmiCommandExecutor: it takes the executor's host, listeners, logger and
 * the partner address for relayed packets.
 */
public abstract class MmiCommand extends MmiStage {

    public MmiCommand(MmiCommandExecutor executor) {
        if (executor != null) {
            logger = executor.logger;
            listenerManager = executor.listenerManager;
            host = executor.host;
            relayDstId = executor.partnerId;
        }
    }
}
