package app.lorvevel.stage;

import app.callback.MmiManager;
import app.mmi.MmiCommand;

/**
 * Base of the AB158x MMI requests. sharedAgentRight is which side the agent is (set when the
 * device tells it), shared by all requests that address a side.
 */
public abstract class MmiBaseRequest extends MmiCommand {
    public static boolean sharedAgentRight;

    public MmiBaseRequest(MmiManager manager) {
        super(manager);
    }
}
