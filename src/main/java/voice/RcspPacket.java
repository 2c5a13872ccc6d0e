package voice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One RCSP packet and its frame on the link:
 * {@code FE DC BA, flag, opCode, length (2 bytes, big-endian), body, EF}; flag bit 7 marks a
 * command and bit 6 a wanted response. A command body is the sequence number and the parameter
 * bytes, a response body the status, the sequence number and the data. Fields: type 1 for a command, 0 for a response; needResponse 1 when the sender waits for
 * an answer; the opcode, sequence number, response status, the sub-opcode (first body byte of the
 * tagged opcodes 0x01 and 0xFF) and the remaining data.
 */
public final class RcspPacket {
    public static final byte[] HEAD = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA};
    public static final byte END = (byte) 0xEF;

    public int type;
    public int needResponse;
    public int opCode;
    public int sequence;
    public int status;
    public int responseCmd = -1;
    public byte[] data;

    /** The frame of this packet. */
    /** Opcodes 0x01 and 0xFF carry a sub-opcode as the first byte after the header. */
    public static boolean isTagged(int opCode) {
        return opCode == 0x01 || opCode == 0xFF;
    }

    public byte[] toBytes() {
        byte[] data = this.data == null ? new byte[0] : this.data;
        boolean tagged = isTagged(opCode) && responseCmd >= 0;
        int headLen = (type == 1 ? 1 : 2) + (tagged ? 1 : 0);
        int bodyLen = headLen + data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream(bodyLen + 8);
        out.write(HEAD, 0, HEAD.length);
        out.write((type == 1 ? 0x80 : 0) | (needResponse == 1 ? 0x40 : 0));
        out.write(opCode);
        out.write(bodyLen >> 8);
        out.write(bodyLen);
        if (type != 1) {
            out.write(status);
        }
        out.write(sequence);
        if (tagged) {
            out.write(responseCmd);
        }
        out.write(data, 0, data.length);
        out.write(END);
        return out.toByteArray();
    }

    /**
     * Appends the bytes to the buffer and takes out every whole frame, in order. Bytes before a
     * frame head and frames without the end byte are dropped; a partial frame stays in the buffer.
     */
    public static ArrayList<RcspPacket> parse(ByteArrayOutputStream buffer, byte[] data) {
        ArrayList<RcspPacket> packets = new ArrayList<>();
        if (data != null) {
            buffer.write(data, 0, data.length);
        }
        byte[] buf = buffer.toByteArray();
        int pos = 0;
        while (true) {
            int start = indexOfHead(buf, pos);
            if (start < 0) {
                // keep a trailing piece that may begin a head
                pos = Math.max(pos, buf.length - (HEAD.length - 1));
                while (pos < buf.length && buf[pos] != HEAD[0]) {
                    pos++;
                }
                break;
            }
            pos = start;
            if (buf.length - start < 7) {
                break;
            }
            int bodyLen = ((buf[start + 5] & 0xFF) << 8) | (buf[start + 6] & 0xFF);
            int end = start + 7 + bodyLen;
            if (end >= buf.length) {
                break;
            }
            if (buf[end] != END) {
                pos = start + 1;
                continue;
            }
            RcspPacket packet = readFrame(buf, start, bodyLen);
            if (packet != null) {
                packets.add(packet);
            }
            pos = end + 1;
        }
        buffer.reset();
        buffer.write(buf, pos, buf.length - pos);
        return packets;
    }

    private static int indexOfHead(byte[] buf, int from) {
        for (int i = from; i + HEAD.length <= buf.length; i++) {
            if (buf[i] == HEAD[0] && buf[i + 1] == HEAD[1] && buf[i + 2] == HEAD[2]) {
                return i;
            }
        }
        return -1;
    }

    private static RcspPacket readFrame(byte[] buf, int start, int bodyLen) {
        int flag = buf[start + 3] & 0xFF;
        RcspPacket packet = new RcspPacket();
        packet.type = (flag & 0x80) != 0 ? 1 : 0;
        packet.needResponse = (flag & 0x40) != 0 ? 1 : 0;
        packet.opCode = buf[start + 4] & 0xFF;
        int i = start + 7;
        int headLen = packet.type == 1 ? 1 : 2;
        if (bodyLen < headLen) {
            return null;
        }
        if (packet.type != 1) {
            packet.status = buf[i++] & 0xFF;
        }
        packet.sequence = buf[i++] & 0xFF;
        int left = bodyLen - headLen;
        if (isTagged(packet.opCode) && left > 0) {
            packet.responseCmd = buf[i++] & 0xFF;
            left--;
        }
        packet.data = new byte[left];
        System.arraycopy(buf, i, packet.data, 0, left);
        return packet;
    }

    @Override
    public String toString() {
        return "RcspPacket{type=" + type + ", needResponse=" + needResponse + ", opCode=" + opCode
                + ", sequence=" + sequence + ", status=" + status + ", responseCmd=" + responseCmd
                + ", data=" + Arrays.toString(data) + '}';
    }
}
