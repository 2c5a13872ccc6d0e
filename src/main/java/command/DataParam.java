package command;

import voice.CommandParam;

/**
 * Parameter of a data command: the tag byte (the sub-opcode, 0 unless set) followed by the data.
 */
public class DataParam extends CommandParam {

    public DataParam(byte[] data) {
        this.tag = 0;
        this.data = data;
    }
}
