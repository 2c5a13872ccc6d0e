package app.fota.stage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import app.fota.FotaManager;
import command.BaseCommand;
import fota.stage.FotaStage;
import model.CommandType;
import model.ErrorCode;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;

/**
 * Writes the image to the partition the state query reported: each bud's image goes out in
 * commands of FotaStage.writeSize bytes (0x0402: 1, storage type, role, address, then the bytes).
 * The device echoes the first seven bytes after the status, by which each command is found.
 * Only the agent is written: with two images it takes the image of its side, and the other bud
 * gets the other image in a second pass, once a role switch has made it the agent.
 */
public final class ProgramCommand extends BaseCommand {

    public ProgramCommand(FotaManager fotaManager) {
        super(fotaManager);
        commandName = "12_Program";
        commandId = 0x0402;
        timeout = 93;
        commandType = CommandType.WriteState;
    }

    @Override
    public void createRequest() {
        try {
            if (fotaManager.singleBin != null) {
                queueRole(DeviceRole2.AGENT.getId(), fotaManager.singleBin);
            } else {
                queueRole(DeviceRole2.AGENT.getId(), fotaManager.isAgentRightSide ? fotaManager.rightBin : fotaManager.leftBin);
            }
        } catch (Exception e) {
            logger.e(e);
            failed = true;
            errorCode = ErrorCode.EXCEPTION;
        }
    }

    void queueRole(byte role, InputStream in) throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            image.write(buffer, 0, n);
        }
        byte[] data = image.toByteArray();
        FotaStage.programCommands(fotaManager.storageType, role, fotaManager.partitionAddress, data, data.length, (address, payload) -> {
            Packet packet = new Packet(payload, Packet.TYPE_CMD, commandId);
            queue.offer(packet);
            pending.put(FotaStage.echoKey(address, role), packet);
        });
    }

    @Override
    public void handleResponse(int eventType, byte[] packet, byte status, int length) {
        if (packet.length < 14) {
            return;
        }
        Packet sent = (Packet) pending.get(FotaStage.echoKey(Arrays.copyOfRange(packet, 10, 14), packet[9]));
        if (sent == null || sent.status == PacketStatus.Success) {
            return;
        }
        if (status != 0) {
            failed = true;
            errorCode = ErrorCode.EXCEPTION;
            return;
        }
        sent.status = PacketStatus.Success;
        fotaManager.sentBytes += sent.payload.length - 7;
    }
}
