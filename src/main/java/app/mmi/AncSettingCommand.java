package app.mmi;

import app.callback.MmiManager;
import util.ByteUtils;

/**
 * ANC settings of the 1568 controls on the ANC module, by variant: 0 reads the status (reported
 * as status, gain and mode), 1 turns ANC on with filter and mode, 2 turns it off, 3 sets the gain;
 * sync asks the agent to pass the setting to the partner.
 */
public final class AncSettingCommand extends MmiCommand {
    public final int variant;
    public byte filter;
    public byte mode;
    public byte sync;
    public short gain;

    public AncSettingCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        switch (variant) {
            case 0:
                return new byte[]{0};
            case 1:
                return new byte[]{1, filter, mode, sync};
            case 2:
                return new byte[]{2, sync};
            default: {
                byte[] value = ByteUtils.shortToBytes(gain);
                return new byte[]{3, value[0], value[1], sync};
            }
        }
    }

    @Override
    protected void report(byte[] data) {
        switch (variant) {
            case 0: {
                // [status][state][gain LE][mode]
                final byte state = data.length > 7 ? data[7] : 0;
                final short level = data.length > 9 ? ByteUtils.bytesToShort(data[9], data[8]) : 0;
                final byte current = data.length > 10 ? data[10] : 0;
                each(listener -> listener.onByteShortByte(state, level, current));
                break;
            }
            case 1:
                each(listener -> listener.onHeartbeat());
                break;
            case 2:
                each(listener -> listener.onCancel());
                break;
            default:
                each(listener -> listener.onReset());
                break;
        }
    }
}
