package codec;

import java.util.Arrays;

import packet.Packet;

/**
 * Frames a raw command from the app (command id, little-endian, then its parameters) as a
 * headset command frame: head 0x05, type 0x5A, length, id, parameters (packet.Packet).
 */
public final class PacketCodec {
    private PacketCodec() {
    }

    public static byte[] encode(byte[] command) {
        int id = 0;
        if (command.length > 0) id = command[0] & 0xFF;
        if (command.length > 1) id |= (command[1] & 0xFF) << 8;
        byte[] params = Arrays.copyOfRange(command, Math.min(2, command.length), command.length);
        return new Packet(params, Packet.TYPE_CMD, id).getData();
    }
}
