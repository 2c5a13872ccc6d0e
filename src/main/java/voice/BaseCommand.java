package voice;

/**
 * An RCSP command: its opcode, name and type (0 no param and no response, 1 param only, 2 param
 * and response, 3 response only), the per-device sequence number it travels with, the status of
 * its reply, its parameter and the payload parsed from the reply.
 */
public class BaseCommand {
    public final int opCode;
    public final String name;
    public final int type;
    public int sequence;
    public int status;
    public CommandParam param;
    public RawPayload payload;

    public BaseCommand(int opCode, String name, int type) {
        this.opCode = opCode;
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return name + "{opCode=" + opCode + ", type=" + type + ", sequence=" + sequence
                + ", status=" + status + ", param=" + param + ", payload=" + payload + '}';
    }
}
