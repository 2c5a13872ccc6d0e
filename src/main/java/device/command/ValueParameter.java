package device.command;

/**
 * Two-byte parameter: the opcode byte followed by a value byte.
 */
public final class ValueParameter extends Parameter {
    public byte value;

    public ValueParameter(byte param) {
        super(param);
    }
    /** 2-byte payload = {opcode, value}. */
    @Override public byte[]  toBytes() {
        // value is 0 until set; for example opcode 0x05 and value 0x01 give {05, 01}.
        return new byte[]{opcode, value};
    }
}
