/*
 * Packs a device-search request into a fixed six-byte payload: type and op as single bytes, the
 * timeout as two bytes, then the two extra bytes. The fields are public and mutable, so callers
 * can fill them after the no-argument constructor and before calling toBytes.
 */
package command;

import com.jieli.bluetooth.utils.CHexConver;
import voice.CommandParam;

/**
 * Param for a device search: type, op, timeout and two trailing bytes.
 */
public class SearchDevParam extends CommandParam {
    /**
     * Fields that are never assigned keep -1 and are still encoded.
     */
    public int type = -1;
    public int op = -1;
    public int timeoutSec = -1;
    public int extraA = -1;
    public int extraB = -1;

    public SearchDevParam() {
    }

    @Override
    public byte[] toBytes() {
        byte[] data = new byte[6];
        data[0] = CHexConver.intToByte(type);
        data[1] = CHexConver.intToByte(op);
        // The copy length comes from the converter's output, so the extras land at offsets 4 and 5
        // only when it returns two bytes.
        byte[] timeoutBytes = CHexConver.int2byte2(timeoutSec);
        System.arraycopy(timeoutBytes, 0, data, 2, timeoutBytes.length);
        data[4] = CHexConver.intToByte(extraA);
        data[5] = CHexConver.intToByte(extraB);
        return data;
    }

    @Override
    public final String toString() {
        return "SearchDevParam{" +
                "type=" + type +
                ", op=" + op +
                ", timeoutSec=" + timeoutSec +
                "} " + super.toString();
    }

    public SearchDevParam(int type, int op, int timeoutSec, int extraA, int extraB) {
        this.type = type;
        this.op = op;
        this.timeoutSec = timeoutSec;
        this.extraA = extraA;
        this.extraB = extraB;
    }

}
