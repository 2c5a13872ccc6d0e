package command;

import com.jieli.bluetooth.utils.CHexConver;

import voice.CommandParam;

/**
 * Parameter of the info queries: a function byte (opcode 7), a 4-byte mask of the wanted entries and, for the target info, an optional platform type.
 */
public class TimeArgs extends CommandParam {
    public final boolean withOp;
    public final byte op;
    public final int mask;
    public byte type;

    public TimeArgs(int mask) {
        this.withOp = false;
        this.op = 0;
        this.mask = mask;
    }

    public TimeArgs(byte op, int mask) {
        this.withOp = true;
        this.op = op;
        this.mask = mask;
    }

    @Override
    public byte[] toBytes() {
        byte[] maskBytes = CHexConver.intToBigBytes(mask);
        int start = withOp ? 1 : 0;
        byte[] out = new byte[start + 4 + (!withOp && type != 0 ? 1 : 0)];
        if (withOp) {
            out[0] = op;
        }
        System.arraycopy(maskBytes, 0, out, start, 4);
        if (out.length > start + 4) {
            out[start + 4] = type;
        }
        return out;
    }
}
