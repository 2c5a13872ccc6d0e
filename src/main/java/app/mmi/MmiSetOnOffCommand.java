package app.mmi;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.callback.MmiManager;

/**
 * One-byte stages of the MmiManager by variant: 0 power, 1 the firmware version of the side in
 * value, 2 and 3 the link mode (3 relayed), 4 the status of the side in value. A stage whose
 * expectedType is set also takes that answer type.
 */
public final class MmiSetOnOffCommand extends MmiCommand {
    public final int variant;
    public byte value;
    public byte expectedType;

    public MmiSetOnOffCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return new byte[]{value};
    }

    @Override
    public boolean matches(int type, int id) {
        return super.matches(type, id) || expectedType != 0 && type == expectedType && id == commandId;
    }

    @Override
    protected void report(byte[] data) {
        final byte role = data.length > 7 ? data[7] : value;
        switch (variant) {
            case 1: {
                // [status][role][length][version]
                final String version = data.length > 8
                        ? new String(Arrays.copyOfRange(data, 9, Math.min(data.length, 9 + (data[8] & 0xFF))),
                                StandardCharsets.UTF_8)
                        : "";
                each(listener -> listener.onByteText(role, version));
                break;
            }
            case 4: {
                final byte level = data.length > 8 ? data[8] : 0;
                each(listener -> listener.onBytePair(role, level));
                break;
            }
            default:
                break;
        }
    }
}
