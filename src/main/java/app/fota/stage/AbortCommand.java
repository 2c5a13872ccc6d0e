/*
 * Builds the abort request for the update and handles the reply. When the device answers with
 * status zero, it marks the packet sent, clears the shared in-progress flag and tells listeners
 * the user cancelled.
 */
package app.fota.stage;

import command.BaseCommand;
import packet.Packet;
import packet.PacketStatus;
import model.CommandType;
import model.ErrorCode;
import app.fota.FotaManager;
import logging.LogUtil;

public final class AbortCommand extends BaseCommand {

    public boolean extended;

    @Override
    public void createRequest() {
        // The middle byte chooses the abort form: 0x03 when extended is set and 0x01 otherwise.
        // The first and last bytes are fixed.
        byte[] payload1 = new byte[]{(byte) 0x07, (byte) (extended ? 0x03 : 0x01), (byte) 0,};
        Packet packet = new Packet(payload1, Packet.TYPE_CMD, 7171);
        queue.offer(packet);
        pending.put(commandName, packet);
    }

    @Override
    public void handleResponse(int eventType, byte[] payload, byte status, int length) {
        LogUtil.logValue("resp status: ", status, logger, commandName);
        Packet packet = (Packet) pending.get(commandName);
        if (status != 0) {
            packet.status = PacketStatus.NotSend;
        } else {
            packet.status = PacketStatus.Success;
            Packet.inProgress = false;
            listenerManager.notifyError(CommandType.None, ErrorCode.USER_CANCELLED);
        }
    }

    public AbortCommand(FotaManager fotaManager) {
        super(fotaManager);
        // The id its packet carries, by which the manager takes the answer.
        commandId = 7171;
    }
}
