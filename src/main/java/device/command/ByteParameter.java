/*
 * Builds a TaggedDataParam from one byte by passing 0x00, a one-byte array and 1; the other
 * constructor forwards its arguments unchanged.
 */
package device.command;

import command.TaggedDataParam;

public final class ByteParameter extends TaggedDataParam {
    public ByteParameter(byte value) {
        super((byte) 0x00, new byte[]{value}, 1);
    }

    public ByteParameter(byte b, Object bytes, int i) {
        super(b, bytes, i);
    }
}
