package app.stage;

import app.callback.MmiManager;
import app.mmi.MmiCommand;

/**
 * An AB155x MMI stage: raceId, raceType and expectResponse are the stage's command id, answer type
 * and whether a missing answer ends it; start() takes them over.
 */
public abstract class MmiStage extends MmiCommand {
    public int raceId;
    public int raceType;
    public boolean expectResponse;

    public MmiStage(MmiManager manager) {
        super(manager);
    }

    @Override
    public void start() {
        if (raceId != 0) {
            commandId = raceId;
        }
        if (raceType != 0) {
            packetType = (byte) raceType;
        }
        stopOnTimeout |= expectResponse;
        super.start();
    }
}
