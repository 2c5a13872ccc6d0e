package bluetoothcontrol;

import java.util.ArrayList;

import packet.DataPacket;

/**
 * The commands of the OTA engine that wait for their answer, found again by opcode and sequence.
 */
public final class PendingPackets {
    public final ArrayList<DataPacket> items = new ArrayList<>();

    public synchronized void add(DataPacket packet) {
        if (!items.contains(packet)) {
            items.add(packet);
        }
    }

    public synchronized boolean remove(DataPacket packet) {
        return items.remove(packet);
    }

    /** The waiting command with this opcode and sequence, taken off the list; null when none. */
    public synchronized DataPacket take(int opCode, int sequence) {
        for (DataPacket packet : items) {
            if (packet.command != null && packet.command.opCode == opCode && packet.requestId == sequence) {
                items.remove(packet);
                return packet;
            }
        }
        return null;
    }

    public synchronized void clear() {
        items.clear();
    }
}
