/*
 * Sends a one-byte integrity check request whose value is the manager's integrityCheckType. A zero
 * status marks the packet successful and logs byte 7 of the reply as the storage type; any other
 * status marks it unsent.
 */
package app.fota.stage;

import command.BaseCommand;
import packet.Packet;
import packet.PacketStatus;
import model.CommandType;
import app.fota.FotaManager;
import logging.LogUtil;

public final class IntegrityCheckCommand extends BaseCommand {

    public IntegrityCheckCommand(FotaManager fotaManager) {
        super(fotaManager);

        commandId = 7169;
        commandName = "00_CheckIntegrity";
        commandType = CommandType.CheckIntegrity;
        timeout = 91;
    }

    @Override
    public void createRequest() {
        // The check type is read from the manager when the request is built, not when the command
        // is constructed.
        byte[] payload = new byte[]{fotaManager.integrityCheckType};
        Packet packet = new Packet(payload, Packet.TYPE_CMD, commandId);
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
            LogUtil.logValue("storageType:", payload[7], logger, commandName);
        }
    }
}
