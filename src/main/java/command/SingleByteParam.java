package command;

import voice.CommandParam;

/**
 * Param writing one raw byte.
 */
public final class SingleByteParam extends CommandParam {
    /** Raw operand byte. */
    public final byte value;

    public SingleByteParam(byte value) {
        this.value = value;
    }

    /**
     * Encode to a 1-byte wire slice.
     *
     * @return wire bytes
     */
    @Override
    public byte[] toBytes() {
        // Sent unchanged; with no toString() override, logs show only the base description.
        return new byte[]{value};
    }
}
