/*
 * Sends a payload the caller supplies exactly as given. When the matching response arrives, it
 * marks the stage done and forwards the raw response bytes to every listener as a successful
 * custom-command result. The fields must be set before send, which stores the packet under the tag
 * for handleResponse.
 */
package mmi.stage;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import app.lorvevel.control.DeviceEventListener;
import app.lorvevel.mmi.MmiCommandExecutor;
import app.lorvevel.mmi.StageSession;
import packet.Packet;
import packet.PacketStatus;
import log.LogUtil;

import java.util.Collection;

public final class CommonStage extends MmiCommand {
    public byte opcode;
    public byte[] payload;


    public CommonStage(MmiCommandExecutor executor) {
        super(executor);
    }

    @Override
    public final void send() {
        // opcode goes where other stages pass Packet.TYPE_CMD, so the caller chooses the packet
        // type.
        Packet packet = new Packet(payload, opcode, commandId);
        queue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public final void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        LogUtil.logBytes(data, "", new StringBuilder("MmiStageCommon resp: "), logger, tag);
        // A response for another command id is only logged, and the packet's status stays as it
        // was.
        if (this.commandId == commandId) {
            packetMap.get(tag).status = PacketStatus.Success;
            this.finished = true;
            this.retries = 0;
            for (StageSession entry : (Collection<StageSession>) listenerManager.listeners.values()) {
                if (entry != null) {
                    DeviceEventListener listener = (DeviceEventListener) entry;
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
                    msg.setMsgContent(data);
                    listener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }
        }
    }
}
