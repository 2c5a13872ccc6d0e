/*
 * Encodes three fixed bytes into a three-byte payload, keeping constructor order.
 */
package command;

import voice.CommandParam;

/**
 * Param carrying three raw bytes written verbatim in order.
 */
public final class ByteTripleParam extends CommandParam {
    public final byte first;
    public final byte second;
    public final byte third;

    public ByteTripleParam(byte first, byte second, byte third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public byte[] toBytes() {
        // A fresh array is built on each call, so callers cannot change the stored fields through
        // it.
        return new byte[]{first, second, third};
    }
}
