package mmistage;

import java.util.Arrays;

import app.callback.MmiManager;
import app.keymap.BaseRequest;
import util.ByteUtils;

/**
 * Reads NV key nvkeyId of a side (variant 1 relayed to the partner) and reports the status, the
 * key and the value ([status][value] in the answer).
 */
public final class NvkeyGetStage extends BaseRequest {
    public final int variant;
    public short nvkeyId;

    public NvkeyGetStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void enqueueRequest() {
        queueRequest(tag, ByteUtils.shortToBytes(nvkeyId));
    }

    @Override
    public void onResponse(int eventCode, byte[] data, byte status, int phase) {
        settle(status);
        byte side = side();
        byte[] value = data.length > 7 ? Arrays.copyOfRange(data, 7, data.length) : new byte[0];
        listenerManager.notifyNvkeyResponse(side, status, nvkeyId, value);
    }
}
