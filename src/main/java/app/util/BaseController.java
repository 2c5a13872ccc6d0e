package app.util;

import java.util.Arrays;

import packet.Packet;

/**
 * Reads a headset command frame that came inside a device's custom command back into the raw
 * command it carries: the command id (little-endian) followed by its parameters, the form that
 * codec.PacketCodec.encode takes.
 */
public final class BaseController {
    private BaseController() {
    }

    /**
     * Null unless the bytes start with one whole frame (head 0x05, type, length, id, parameters).
     */
    public static byte[] parseOnlyCommand(byte[] frame) {
        if (frame.length < 6 || frame[0] != Packet.HEAD) {
            return null;
        }
        int length = Packet.frameLength(frame, 0);
        if (length < 6 || length > frame.length) {
            return null;
        }
        return Arrays.copyOfRange(frame, 4, length);
    }
}
