package app.mmi;

import app.callback.MmiManager;
import packet.Packet;
import packet.PacketStatus;

/**
 * A frame the app composed itself: its type, id and payload go out as given, and the whole answer
 * with the same id goes to the listeners, whatever its status. The MmiManager hands the frame's
 * type in packetType and the answer type in rspType.
 */
public final class CustomCommand extends MmiCommand {
    public boolean isCustom;
    public byte opcode;
    public byte[] payload;

    public CustomCommand(MmiManager manager) {
        super(manager);
        name = "MmiStageCustom";
    }

    @Override
    public void start() {
        opcode = packetType;
        super.start();
    }

    @Override
    public void send() {
        Packet packet = new Packet(payload, opcode, commandId);
        queue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void handleResponse(int commandId, final byte[] data, byte status, int connHandle) {
        if (commandId != this.commandId) {
            return;
        }
        packetMap.get(tag).status = PacketStatus.Success;
        final int id = commandId;
        each(listener -> listener.onObjectResult(id, data));
    }
}
