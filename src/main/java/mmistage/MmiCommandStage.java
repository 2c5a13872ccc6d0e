/*
 * Sends a request with no body. On the answer it settles the stage with the status, then reports
 * the side and status to the DSP resume or suspend listener.
 */
package mmistage;

import app.callback.MmiManager;
import app.keymap.BaseRequest;

/**
 * A 158x command by variant: 4 and 5 resume the DSP, 10 and 11 suspend it (5 and 11 relayed),
 * without parameters.
 */
public final class MmiCommandStage extends BaseRequest {
    public final int variant;

    public MmiCommandStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void enqueueRequest() {
        queueRequest(tag, null);
    }

    @Override
    public void onResponse(int eventCode, byte[] data, byte status, int phase) {
        settle(status);
        // The side comes from the relay flag: the partner for relayed stages, otherwise the agent.
        byte side = side();
        switch (variant) {
            case 4:
            case 5:
                listenerManager.notifyDspResume(side, status);
                break;
            // Every variant other than 4 and 5, not just 10 and 11, is reported as a suspend.
            default:
                listenerManager.notifyDspSuspend(side, status);
                break;
        }
    }
}
