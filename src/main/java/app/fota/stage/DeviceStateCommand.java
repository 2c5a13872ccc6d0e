/*
 * Either reads the device's model information or writes a state value, depending on which
 * constructor built it. The read variant sends two fixed values and takes the model name and model
 * id bytes from a long enough reply, then marks itself complete. The write variant sends the given
 * state and passes the reply status to handleError.
 */
package app.fota.stage;

import command.BaseCommand;
import packet.Packet;
import packet.PacketStatus;
import model.CommandType;
import app.lorvevel.mmi.ListenerManager;
import app.fota.FotaManager;
import app.fota.FotaListener;
import logging.LogUtil;
import util.ByteUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DeviceStateCommand extends BaseCommand {

    /**
     * For the read variant this is fixed at 62720 and sent as the first two payload bytes.
     */
    public final int state;

    public final int variant;

    public DeviceStateCommand(FotaManager fotaManager) {
        super(fotaManager);
        variant = 0;

        commandName = "00_GetModelName";
        commandType = CommandType.GetModelName;
        state = 62720;
    }

    public DeviceStateCommand(FotaManager fotaManager, int state) {
        super(fotaManager);
        variant = 1;

        commandName = "00_WriteState";
        commandId = 7174;
        timeout = 91;
        this.state = state;
        commandType = CommandType.WriteState;
    }

    @Override
    public void createRequest() {
        byte[] payload;
        Map<String, Packet> pending = this.pending;
        ConcurrentLinkedQueue<Packet> queue = this.queue;
        int state = this.state;

        switch (variant) {
            case 0: {
                byte[] payload1 = ByteUtils.toBytes((short) state);
                // The read variant sets its id and timeout here rather than in the constructor, so
                // they hold only once the request is built.
                commandId = 2560;
                timeout = 91;
                Packet packet = new Packet(2560);
                byte[] payload2 = ByteUtils.toBytes((short) 0x3E8);
                // Four bytes: the state as a short, then 0x3E8 (1000) as a short, each in the byte
                // order ByteUtils.toBytes gives.
                payload = new byte[]{payload1[0], payload1[1], payload2[0], payload2[1]};
                packet.setData(payload);
                queue.offer(packet);
                pending.put(commandName, packet);
                break;
            }
            default: {
                // Little-endian: state 0x1234 becomes {0x34, 0x12}, and bits above the low 16 are
                // dropped.
                payload = new byte[]{(byte) (state & 0xFF), (byte) ((state >> 8) & 0xFF),};
                Packet packet = new Packet(payload, Packet.TYPE_CMD, commandId);
                queue.offer(packet);
                pending.put(commandName, packet);
                break;
            }
        }
    }

    @Override
    public void handleResponse(int eventType, byte[] payload, byte status, int length) {
        switch (variant) {
            case 0: {
                // the response length is carried little-endian in bytes 2..3
                short respLength = ByteUtils.toShort(payload[3], payload[2]);
                LogUtil.logValue("resp length: ", respLength, logger, commandName);
                Packet packet = (Packet) pending.get(commandName);
                // Replies of 40 or less are marked unsent. Longer ones supply a 20-byte model name
                // at 8..27 and a 20-byte model id at 28..47, and copyOfRange zero-pads any part
                // past the end.
                if (respLength > 40) {
                    byte[] modelNameByte = Arrays.copyOfRange(payload, 8, 28);
                    byte[] modelIdByte = Arrays.copyOfRange(payload, 28, 48);
                    String modelId = ByteUtils.bytesToString(modelIdByte);
                    ListenerManager manager = listenerManager;
                    for (FotaListener listener : (Collection<FotaListener>) manager.listeners.values()) {
                    }
                    completed = true;
                    offset = 0;
                    packet.status = PacketStatus.Success;
                } else {
                    packet.status = PacketStatus.NotSend;
                }
                break;
            }
            default: {
                LogUtil.logValue("resp status: ", status, logger, commandName);
                handleError(status);
                break;
            }
        }
    }
}
