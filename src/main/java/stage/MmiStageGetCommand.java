package stage;

import app.callback.MmiManager;

/**
 * The get form of MmiStageCommand: variants 0 game chat mix ratio, 1 game mic volume, 2 share
 * mode.
 */
public class MmiStageGetCommand extends MmiStageCommand {
    public MmiStageGetCommand(MmiManager manager, int variant) {
        super(manager, variant);
    }
}
