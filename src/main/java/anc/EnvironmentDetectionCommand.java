package anc;

import ancstage.AncCommandStage;

/**
 * The AB1562 environment detection read: the caller sets infoType (3: the detected environment),
 * name and ids; the request is [op code][infoType] and the answer goes to the listeners'
 * onEnvironmentDetectionInfo.
 */
public final class EnvironmentDetectionCommand extends AncCommandStage {
    public int infoType;

    public EnvironmentDetectionCommand(EnvironmentDetectionManager manager, int variant) {
        super(manager, 0x0E18, 28, new byte[0], AncCommandStage.REPORT_ENVIRONMENT_INFO);
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) infoType};
    }
}
