package command;

import voice.CommandParam;

/**
 * Parameter of the status query (opcode 26): op, sub type, number, value, index, text and extra bytes.
 */
public class CommandData extends CommandParam {
    public int op;
    public int type;
    public int number;
    public int value;
    public short index;
    public String text;
    public byte[] extraBytes;

    public CommandData() {
    }

    public void setType(int type) {
        this.type = type;
    }
}
