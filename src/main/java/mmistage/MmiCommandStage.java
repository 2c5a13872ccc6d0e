package mmistage;

import java.util.Arrays;

import app.callback.MmiManager;
import app.keymap.BaseRequest;
import app.protocol3.ProtocolCallbacks;
import packet.Packet;
import packet.PacketStatus;

/**
 * A 158x command without parameters, by variant: 0 reads the audio feature capability (reported
 * through onObjectResult), 4 and 5 resume the DSP, 10 and 11 suspend it (5 and 11 relayed).
 */
public final class MmiCommandStage extends BaseRequest {
    public final int variant;

    public MmiCommandStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void enqueueRequest() {
        Packet packet = new Packet(null, (byte) 0x5A, relay ? relayCommandId : commandId);
        Packet queued = relay ? toAckPacket(packet) : packet;
        queue.offer(queued);
        packetMap.put(tag, queued);
    }

    @Override
    public void onResponse(int eventCode, byte[] data, byte status, int phase) {
        packetMap.get(tag).status = status == 0 ? PacketStatus.Success : PacketStatus.NotSend;
        done = status == 0;
        result = status;
        byte side = side();
        switch (variant) {
            case 0: {
                final byte[] capability = data.length > 7 ? Arrays.copyOfRange(data, 7, data.length) : new byte[0];
                final int id = commandId;
                for (Object listener : listenerManager.listeners.values()) {
                    ((ProtocolCallbacks) listener).onObjectResult(id, capability);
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
