package device.command;

import voice.CommandParam;

/**
 * Command parameter carrying a single opcode byte.
 */
public class Parameter extends CommandParam {
    /**
     * Set once; ValueParameter writes it as the first payload byte.
     */
    public final byte opcode;
    public Parameter(byte opcode) {
        this.opcode=opcode;
    }
}
