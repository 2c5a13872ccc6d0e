package app.bis;

import app.callback.MmiManager;
import app.mmi.MmiCommand;

/**
 * A stage of the MmiManager of 1568 chips; what it reports goes to the ResponseCallback
 * listeners through the manager's ListenerManager.
 */
public abstract class BisCommand extends MmiCommand {

    public BisCommand(MmiManager manager) {
        super(manager);
        lockerKey = "AirohaMMI1568";
    }
}
