package mmistage;

import app.callback.MmiManager;
import app.keymap.BaseRequest;

/**
 * Writes payload to NV key nvkeyId of a side (variant 1 relayed to the partner) and reports the
 * status with the key and the value written.
 */
public final class NvkeySetStage extends BaseRequest {
    public final int variant;
    public short nvkeyId;
    public byte[] payload;

    public NvkeySetStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void enqueueRequest() {
        queueRequest(tag, nvWrite(nvkeyId, payload));
    }

    @Override
    public void onResponse(int eventCode, byte[] data, byte status, int phase) {
        settle(status);
        byte side = side();
        listenerManager.notifyNvkeyResponse(side, status, nvkeyId, payload);
    }
}
