package voice;

import java.util.Arrays;

/**
 * One RCSP frame: type 1 for a command, 0 for a response; needResponse 1 when the sender waits for
 * an answer; the opcode, sequence number, response status, the sub-opcode (first body byte of the
 * tagged opcodes 0x01 and 0xFF) and the remaining data.
 */
public final class RcspPacket {
    public int type;
    public int needResponse;
    public int opCode;
    public int sequence;
    public int status;
    public int responseCmd = -1;
    public byte[] data;

    @Override
    public String toString() {
        return "RcspPacket{type=" + type + ", needResponse=" + needResponse + ", opCode=" + opCode
                + ", sequence=" + sequence + ", status=" + status + ", responseCmd=" + responseCmd
                + ", data=" + Arrays.toString(data) + '}';
    }
}
