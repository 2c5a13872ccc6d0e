package mmistage;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.Arrays;

import app.callback.MmiManager;
import app.keymap.BaseRequest;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.SdkManager;
import packet.PacketStatus;

/**
 * A 158x command by variant: 0 reads the audio feature capability (payload [00 01 00 00 00 00];
 * the answer carries the capability bytes from byte 8, which complete the running flow), 4 and 5
 * resume the DSP, 10 and 11 suspend it (5 and 11 relayed), without parameters.
 */
public final class MmiCommandStage extends BaseRequest {
    public final int variant;

    public MmiCommandStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void enqueueRequest() {
        byte[] body = variant == 0 ? new byte[]{0x00, 0x01, 0x00, 0x00, 0x00, 0x00} : null;
        queueRequest(tag, body);
    }

    @Override
    public void onResponse(int eventCode, byte[] data, byte status, int phase) {
        settle(status);
        byte side = side();
        switch (variant) {
            case 0: {
                if (status != 0 || data.length < 14) {
                    packetMap.get(tag).status = PacketStatus.NotSend;
                    done = false;
                    break;
                }
                byte[] payload = Arrays.copyOfRange(data, 8, data.length);
                for (Object listener : listenerManager.listeners.values()) {
                    DeviceControlImpl device = (DeviceControlImpl) listener;
                    SdkManager sdkManager = device.sdkManager;
                    if (sdkManager.runningFlow == null) {
                        device.logger.d(device.tag, "state = mRunningFlow is null");
                        continue;
                    }
                    LorvevelFeatureCapabilities capabilities = sdkManager.featureCapabilities = new LorvevelFeatureCapabilities(payload);
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES);
                    msg.setMsgContent(capabilities);
                    device.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
                break;
            }
            case 4:
            case 5:
                listenerManager.notifyDspResume(side, status);
                break;
            default:
                listenerManager.notifyDspSuspend(side, status);
                break;
        }
    }
}
