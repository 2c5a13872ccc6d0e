package packet;

/**
 * A received packet as the OTA library's parser reads it: opcode, sequence number, type (1 for a
 * command), whether a response is wanted, status, the parameter bytes and the sub-opcode.
 */
public class ConnectParam {
    public int opCode;
    public int opCodeSn;
    public int type;
    public int hasResponse;
    public int status;
    public byte[] paramData;
    public int subOpCode;
}
