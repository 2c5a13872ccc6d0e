/*
 * Sends a payload the manager built as the body after the op code, unchanged, then routes the
 * answer's status and values by kind. Environment and wind reports go through the listener
 * manager's notify calls. Ear canal and user trigger reports go to each registered
 * EarCanalListener directly.
 */
package ancstage;

import anc.AncUserTriggerData;
import anc.EarCanalListener;
import anc.EnvironmentDetectionData;
import anc.EnvironmentDetectionManager;
import util.ByteUtils;

/**
 * A command the environment-detection manager builds itself (detection, ear canal compensation,
 * filter, wind detection, user trigger); kind picks how its answer is reported.
 */
public class AncCommandStage extends AncStage {
    public static final int REPORT_NONE = 0;
    public static final int REPORT_ENVIRONMENT_STATUS = 1;
    public static final int REPORT_ENVIRONMENT_INFO = 2;
    public static final int REPORT_WIND_STATUS = 3;
    public static final int REPORT_EAR_CANAL = 4;
    public static final int REPORT_USER_TRIGGER = 5;

    public final int kind;
    public final byte[] payload;

    public AncCommandStage(EnvironmentDetectionManager manager, int commandId, int opCode, byte[] payload, int kind) {
        super(manager);
        this.commandId = commandId;
        this.opCode = opCode;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    protected byte[] body() {
        return payload;
    }

    @Override
    protected void report(byte status, byte[] values) {
        // REPORT_NONE and any unknown kind fall to the default branch, which only logs the status.
        switch (kind) {
            case REPORT_ENVIRONMENT_STATUS:
                manager.listenerMgr.notifyEnvironmentDetectionStatus(status, first(values));
                break;
            case REPORT_ENVIRONMENT_INFO:
                // Level and threshold come from raw signed bytes widened to double, so a byte 0xF0
                // reports -16.0.
                manager.listenerMgr.notifyEnvironmentDetectionInfo(new EnvironmentDetectionData(status,
                        at(values, 0), at(values, 1), at(values, 2), at(values, 3)));
                break;
            case REPORT_WIND_STATUS:
                manager.listenerMgr.notifyWindDetectionStatus(status, first(values));
                break;
            case REPORT_EAR_CANAL:
                for (EarCanalListener listener : listeners()) {
                    listener.updateEarCanalCompensation((byte) at(values, 0), (byte) at(values, 1), (byte) at(values, 2));
                }
                break;
            case REPORT_USER_TRIGGER: {
                // Cleared on every user trigger answer, whatever its status, including the answers
                // to updateCoef and restoreCoef, which share this kind.
                manager.triggerBusy = false;
                AncUserTriggerData data = new AncUserTriggerData();
                data.status = status;
                data.filter = at(values, 0);
                // The offsets need values 1 to 4, read as pairs with the later byte first. With
                // fewer than five values, as in {status-less filter, x, y}, both offsets stay
                // null.
                if (values.length >= 5) {
                    data.leftOffset = ByteUtils.toInt(values[2], values[1]);
                    data.rightOffset = ByteUtils.toInt(values[4], values[3]);
                }
                for (EarCanalListener listener : listeners()) {
                    listener.onAncUserTriggerStatus(data);
                }
                break;
            }
            default:
                logger.d(tag, name + ": status " + status);
                break;
        }
    }

    /**
     * Returns 0 past the end, so a short answer such as {5} gives 0 at index 2. Present bytes are
     * sign-extended.
     */
    private static int at(byte[] values, int index) {
        return values.length > index ? values[index] : 0;
    }
}
